/*
 * The agent channel query of queryDualFotaInfo, the one CheckAgentChannelStage sends.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.RaceFotaManager;

public class QueryAgentChannelStage extends CheckAgentChannelStage {
    public QueryAgentChannelStage(RaceFotaManager manager) {
        super(manager);
    }
}
