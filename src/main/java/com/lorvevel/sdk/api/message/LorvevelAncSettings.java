/*
 * ANC state of the headset: mode, the device filter code, ANC and pass-through gains (0..1), the UI
 * filter index with its gain, raw ANC data, and whether a change is saved.
 */
package com.lorvevel.sdk.api.message;

public class LorvevelAncSettings {
    private int ancMode;
    private int ancPassthruFilter;
    private double ancGain;
    private double passthruGain;
    private int filter;
    private double gain;
    private byte[] ancData;
    private boolean saveOrNot;

    public int getAncMode() {
        return ancMode;
    }

    public void setAncMode(int ancMode) {
        this.ancMode = ancMode;
    }

    public int getAncPassthruFilter() {
        return ancPassthruFilter;
    }

    public void setAncPassthruFilter(int ancPassthruFilter) {
        this.ancPassthruFilter = ancPassthruFilter;
    }

    public double getAncGain() {
        return ancGain;
    }

    public void setAncGain(double ancGain) {
        this.ancGain = ancGain;
    }

    public double getPassthruGain() {
        return passthruGain;
    }

    public void setPassthruGain(double passthruGain) {
        this.passthruGain = passthruGain;
    }

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public double getGain() {
        return gain;
    }

    public void setGain(double gain) {
        this.gain = gain;
    }

    public byte[] getAncData() {
        return ancData;
    }

    public void setAncData(byte[] ancData) {
        this.ancData = ancData;
    }

    public boolean getSaveOrNot() {
        return saveOrNot;
    }

    public void setSaveOrNot(boolean saveOrNot) {
        this.saveOrNot = saveOrNot;
    }

    /** The UI's filter choices, in the order of their indexes. */
    public enum UI_ANC_FILTER {
        OFF,
        ANC1,
        ANC2,
        ANC3,
        ANC4,
        PassThrough1,
        PassThrough2,
        PassThrough3,
        HybridPassThrough1,
        HybridPassThrough2,
        HybridPassThrough3
    }

    /** The gain of a UI filter index: the ANC gain for ANC1-4, the pass-through gain for the
     * pass-through filters, 0 for OFF. */
    public double queryGain(int filterIndex) {
        UI_ANC_FILTER filter = UI_ANC_FILTER.values()[filterIndex];
        switch (filter) {
            case OFF:
                return 0;
            case ANC1:
            case ANC2:
            case ANC3:
            case ANC4:
                return ancGain;
            default:
                return passthruGain;
        }
    }
}
