/*
 * Find-my-buds state: what the buds do (e.g. ring) and on which channel.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelMyBudsInfo {
    private int behavior;
    private int targetDeviceChannel;

    public int getBehavior() {
        return behavior;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    public int getTargetDeviceChannel() {
        return targetDeviceChannel;
    }

    public void setTargetDeviceChannel(int targetDeviceChannel) {
        this.targetDeviceChannel = targetDeviceChannel;
    }
}
