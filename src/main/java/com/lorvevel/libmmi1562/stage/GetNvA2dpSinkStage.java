/*
 * Reads the A2DP sink NV parameter (0xF2D6) into the shared MmiStatusData, like
 * GetNvA2dpParamStage.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libmmi1562.MmiDevice;

public class GetNvA2dpSinkStage extends GetNvA2dpParamStage {
    public GetNvA2dpSinkStage(MmiDevice device) {
        super(device);
        stageName = "MmiStageGetNvA2dpSink";
        nvParamId = 0xF2D6;
    }
}
