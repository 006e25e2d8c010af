package com.lorvevel.libfota1562.constant;

/** Update errors; listeners receive the ordinal, FotaManager.getErrorMessage maps it back. */
public enum FotaErrorEnum {
    RESPONSE_TIMEOUT, ERROR_STATUS, BATTERY_LOW, FILESYSTEM_SIZE_FAIL, CONNECTION_ERROR,
    ABNORMALLY_DISCONNECTED, DEVICE_CANCELLED_FOTA_FAIL, USER_CANCELLED, INTERRUPTED, EXCEPTION
}
