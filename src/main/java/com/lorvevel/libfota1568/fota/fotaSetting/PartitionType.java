/*
 * Which flash partition an update writes.
 */
package com.lorvevel.libfota1568.fota.fotaSetting;

public enum PartitionType {
    Fota,
    FileSystem
}
