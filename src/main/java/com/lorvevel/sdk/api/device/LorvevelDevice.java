/*
 * The headset (or one earbud) the SDK talks to: its Bluetooth address, the protocol to reach it
 * and the app's connection policy, plus what the device controls learn about it (role, name,
 * firmware, ids, battery level and audio channel).
 */
package com.lorvevel.sdk.api.device;

import com.lorvevel.sdk.api.utils.AudioChannel;
import com.lorvevel.sdk.api.utils.ConnectionProtocol;
import com.lorvevel.sdk.api.utils.DeviceRole;

public class LorvevelDevice {
    private String targetAddr;
    private ConnectionProtocol preferredProtocol = ConnectionProtocol.PROTOCOL_SPP;
    private ApiStrategy apiStrategy;
    private String deviceMAC;
    private String deviceName;
    private String firmwareVer;
    private String deviceVid;
    private String devicePid;
    private String deviceMid;
    private DeviceRole role;
    private AudioChannel channel;
    private boolean connectable;
    private int batteryInfo = -1;

    public String getTargetAddr() {
        return targetAddr;
    }

    public void setTargetAddr(String targetAddr) {
        this.targetAddr = targetAddr;
    }

    public ConnectionProtocol getPreferredProtocol() {
        return preferredProtocol;
    }

    public void setPreferredProtocol(ConnectionProtocol preferredProtocol) {
        this.preferredProtocol = preferredProtocol;
    }

    public ApiStrategy getApiStrategy() {
        return apiStrategy;
    }

    public void setApiStrategy(ApiStrategy apiStrategy) {
        this.apiStrategy = apiStrategy;
    }

    public void setDeviceMAC(String deviceMAC) {
        this.deviceMAC = deviceMAC;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFirmwareVer(String firmwareVer) {
        this.firmwareVer = firmwareVer;
    }

    public void setDeviceVid(String deviceVid) {
        this.deviceVid = deviceVid;
    }

    public void setDevicePid(String devicePid) {
        this.devicePid = devicePid;
    }

    public void setDeviceMid(String deviceMid) {
        this.deviceMid = deviceMid;
    }

    public void setRole(DeviceRole role) {
        this.role = role;
    }

    public void setChannel(AudioChannel channel) {
        this.channel = channel;
    }

    public void setConnectable(boolean connectable) {
        this.connectable = connectable;
    }

    /** Battery level in percent, or -1 before it was read. */
    public int getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo(int batteryInfo) {
        this.batteryInfo = batteryInfo;
    }
}
