/*
 * Shared enums of the TA platform: the device's OTA state (the state byte the device reports indexes
 * OTAStatusType, Error stands for 0xFF), scan modes and the error codes a DeviceController reports.
 */
package com.tellefen.tymappplatform.utils;

public class TACommonDefinitions {

    public enum OTAStatusType {
        NotStarted,
        OTAReady,
        Downloading,
        DownloadFinished,
        Validated,
        Activating,
        BTUpgradeFinish,
        MCUUpgrading,
        MCUUpgradeFinish,
        Paused,
        Error
    }

    public enum ScanMode {
    }

    public enum TAErrorCode {
        GattError
    }
}
