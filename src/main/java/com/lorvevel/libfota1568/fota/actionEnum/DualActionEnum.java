/*
 * The step a dual (agent and partner) run is taking.
 */
package com.lorvevel.libfota1568.fota.actionEnum;

public enum DualActionEnum {
    UNKNOWN,
    StartFota,
    RoleSwitch,
    TwsCommit
}
