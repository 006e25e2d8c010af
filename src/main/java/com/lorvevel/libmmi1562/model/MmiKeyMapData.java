/*
 * The antenna (link quality) report of a GetAntennaInfoStage reply (the libmmi playback-parameter
 * layout).
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libmmi.model.PlaybackParams;

public class MmiKeyMapData {
    private final PlaybackParams params;

    public MmiKeyMapData(byte[] reply) {
        params = new PlaybackParams(reply);
    }

    public PlaybackParams getParams() {
        return params;
    }
}
