/*
 * The dump regions a device keeps; the ordinal is the byte the region queries send.
 */
package com.lorvevel.liblogdump.offlinedump;

public enum DumpTypeEnum {
    Mini_Dump,
    Exception_Log,
    Offline_Log
}
