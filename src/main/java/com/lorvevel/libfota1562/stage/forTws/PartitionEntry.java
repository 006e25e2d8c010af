package com.lorvevel.libfota1562.stage.forTws;

/** One filter of a partition-info request: the storage type and the file (partition) index. */
public class PartitionEntry {
    public byte type;
    public byte index;

    public PartitionEntry(byte type, byte index) {
        this.type = type;
        this.index = index;
    }

    public byte[] toBytes() {
        return new byte[]{type, index};
    }
}
