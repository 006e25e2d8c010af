package com.lorvevel.libfota155x.constant;

/** The stage a run is in, one per stage class; listeners get its ordinal. */
public enum FotaStageEnum {
    None, Unknown, Ping, GetBattery, GetModelName, GetAgentClientVersion, GetLeLinkStatus, SetLeConnectionParam,
    Start, WriteState, CheckIntegrity, Cancel, TwsActiveFotaPreparation,
    SingleQuery, SingleFwCheck, SingleEraseCompare, SingleErase, SingleProgram, SingleNvKey, SingleSwitch,
    SingleCommit, SingleComplete,
    TwsQuery, TwsFwQuery, TwsState, TwsCompareErase, TwsCompare, TwsErase, TwsProgram, TwsVerify, TwsFinish,
    RoleSwitch, TwsCommit
}
