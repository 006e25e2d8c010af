/*
 * What requestDFUInfo read from the device: the agent's and partner's firmware versions.
 */
package com.lorvevel.sdk.api.ota;

/**
 * Immutable result: every field is set once in the constructor and only read afterwards, so each
 * new read yields a new object.
 */
public class FotaInfo {
    /**
     * Null when requestDFUInfo's wait ran out before the device answered.
     */
    private String fwVersion;
    /**
     * The partner's version, which requestDFUInfo reads only for a dual target.
     */
    private String partnerFwVersion;
    private int flashSize;
    private boolean readyToUpdateFileSystem;

    public FotaInfo(String fwVersion, String partnerFwVersion, int flashSize, boolean readyToUpdateFileSystem) {
        this.fwVersion = fwVersion;
        this.partnerFwVersion = partnerFwVersion;
        this.flashSize = flashSize;
        this.readyToUpdateFileSystem = readyToUpdateFileSystem;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getPartnerFwVersion() {
        return partnerFwVersion;
    }

    public int getFlashSize() {
        return flashSize;
    }

    public boolean isReadyToUpdateFileSystem() {
        return readyToUpdateFileSystem;
    }
}
