/*
 * First stage of every pipeline: reads the FOTA partition (address and length) of the agent and,
 * for a dual run, of the partner, which the partition stages then lay the image out on. The
 * partition query is the one TwsQueryPartitionStage sends.
 */
package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libfota1568.fota.RaceFotaManager;
import com.lorvevel.libfota1568.fota.stage.forTws.TwsQueryPartitionStage;

public class PrepareStage extends TwsQueryPartitionStage {
    public PrepareStage(RaceFotaManager manager, boolean dual) {
        super(manager);
        this.name = dual ? "PrepareStage_Dual" : "PrepareStage_Single";
    }
}
