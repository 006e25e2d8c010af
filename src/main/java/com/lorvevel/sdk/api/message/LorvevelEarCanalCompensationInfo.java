/*
 * Ear-canal compensation state: on/off, the status the headset reports, the compensation and
 * default filters and the filter in use (UI filter indexes).
 */
package com.lorvevel.sdk.api.message;

/**
 * A plain holder: each setter stores its argument as given, with no range checks, and every field
 * starts at 0.
 */
public class LorvevelEarCanalCompensationInfo {
    private int earCanalCompensationOnOff;
    /**
     * The status the headset reports, kept apart from the on/off value, so the requested and the
     * reported state can differ.
     */
    private int earCanalCompensationStatus;
    /**
     * The filter index used for compensation, separate from both defaultFilter and filter.
     */
    private int earCanalCompensationFilter;
    /**
     * The fallback filter index; nothing in this class copies it into filter, so a reset has to do
     * that itself.
     */
    private int defaultFilter;
    /**
     * The filter index currently in use.
     */
    private int filter;

    public int getEarCanalCompensationOnOff() {
        return earCanalCompensationOnOff;
    }

    public void setEarCanalCompensationOnOff(int earCanalCompensationOnOff) {
        this.earCanalCompensationOnOff = earCanalCompensationOnOff;
    }

    public int getEarCanalCompensationStatus() {
        return earCanalCompensationStatus;
    }

    public void setEarCanalCompensationStatus(int earCanalCompensationStatus) {
        this.earCanalCompensationStatus = earCanalCompensationStatus;
    }

    public int getEarCanalCompensationFilter() {
        return earCanalCompensationFilter;
    }

    public void setEarCanalCompensationFilter(int earCanalCompensationFilter) {
        this.earCanalCompensationFilter = earCanalCompensationFilter;
    }

    public int getDefaultFilter() {
        return defaultFilter;
    }

    public void setDefaultFilter(int defaultFilter) {
        this.defaultFilter = defaultFilter;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }
}
