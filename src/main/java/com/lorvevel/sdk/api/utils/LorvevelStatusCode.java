/*
 * Outcome of a device request, as reported to LorvevelDeviceListener.
 */
package com.lorvevel.sdk.api.utils;

public enum LorvevelStatusCode {
    STATUS_SUCCESS("Success"),
    STATUS_FAIL("Fail"),
    STATUS_TIMEOUT("Timeout"),
    STATUS_CANCEL("Cancel");

    private final String description;

    LorvevelStatusCode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
