/*
 * The step a single-device run is taking.
 */
package com.lorvevel.libfota1568.fota.actionEnum;

public enum SingleActionEnum {
    UNKNOWN,
    StartFota,
    Commit
}
