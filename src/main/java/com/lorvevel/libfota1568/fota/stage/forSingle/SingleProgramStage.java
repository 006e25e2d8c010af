/*
 * The hash compare of the compare-first single pipeline (startSingleFotaPipeline), which sets
 * the same Erase_stages and All_stages skips.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.fota.RaceFotaManager;

public class SingleProgramStage extends ComparePartitionStage {
    public SingleProgramStage(RaceFotaManager manager) {
        super(manager);
    }
}
