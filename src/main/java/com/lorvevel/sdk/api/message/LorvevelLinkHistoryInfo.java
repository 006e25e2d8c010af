/*
 * The phones in the headset's link history.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelLinkHistoryInfo {
    private java.util.List<LorvevelLinkDeviceStatus> linkDeviceStatuses;

    public LorvevelLinkHistoryInfo(java.util.List<LorvevelLinkDeviceStatus> linkDeviceStatuses) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // the getter.
        this.linkDeviceStatuses = linkDeviceStatuses;
    }

    public java.util.List<LorvevelLinkDeviceStatus> getLinkDeviceStatuses() {
        return linkDeviceStatuses;
    }
}
