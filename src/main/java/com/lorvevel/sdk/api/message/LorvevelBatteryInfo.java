/*
 * Battery levels in percent of the master (agent), the slave (partner) and the charging box; -1
 * when unknown.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelBatteryInfo {
    private int masterLevel;
    private int slaveLevel;
    private int boxLevel;

    public int getMasterLevel() {
        return masterLevel;
    }

    public void setMasterLevel(int masterLevel) {
        this.masterLevel = masterLevel;
    }

    public int getSlaveLevel() {
        return slaveLevel;
    }

    public void setSlaveLevel(int slaveLevel) {
        this.slaveLevel = slaveLevel;
    }

    public int getBoxLevel() {
        return boxLevel;
    }

    public void setBoxLevel(int boxLevel) {
        this.boxLevel = boxLevel;
    }
}
