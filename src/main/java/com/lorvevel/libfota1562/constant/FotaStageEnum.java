package com.lorvevel.libfota1562.constant;

/** The stage a progress or error report belongs to. */
public enum FotaStageEnum {
    None, Unknown, Cancel, GetBatery, GetRofsVersion, ErasePartition, GetEraseStatus,
    TwsErasePartition, TwsGetEraseStatus, TwsWriteFlash
}
