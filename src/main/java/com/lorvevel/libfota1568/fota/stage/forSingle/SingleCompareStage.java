/*
 * The erase-status query of the compare-first single pipeline (startSingleFotaPipeline), which
 * sets the same Compare_stages and CompareErase_stages skips.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.fota.RaceFotaManager;

public class SingleCompareStage extends SingleEraseStage {
    public SingleCompareStage(RaceFotaManager manager) {
        super(manager);
    }
}
