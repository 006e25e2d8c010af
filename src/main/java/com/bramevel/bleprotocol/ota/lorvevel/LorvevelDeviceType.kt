/*
 * Maps each supported device to the SDK's FotaTargetEnum and to a file layout. The Single target
 * takes one raw file, while Dual targets need separate left and right packages unzipped from an
 * archive.
 */
package com.bramevel.bleprotocol.ota.lorvevel

import com.lorvevel.sdk.api.ota.FotaSettings.FotaTargetEnum
import com.lorvevel.sdk.api.ota.FotaSettings.FotaTargetEnum.Dual
import com.lorvevel.sdk.api.ota.FotaSettings.FotaTargetEnum.Single
import com.bramevel.bleprotocol.ota.lorvevel.LorvevelUpgradeMode.MULTIPLE_FILE
import com.bramevel.bleprotocol.ota.lorvevel.LorvevelUpgradeMode.SINGLE_FILE

enum class LorvevelDeviceType(internal val fotaTarget: FotaTargetEnum,
                            internal val mode: LorvevelUpgradeMode,
                            internal val isRofsBinFileNeeded: Boolean = false) {
    TYLER(Single, SINGLE_FILE),
    GAHAN(Dual, MULTIPLE_FILE),
    KALLA(Dual, MULTIPLE_FILE),
    FILIPPA(Dual, MULTIPLE_FILE),
    /**
     * When this flag is true, createFotaSettings only checks that a left FileSystemImage file
     * exists. That file is never passed to FotaSettings.
     */
    SAMMY(Dual, MULTIPLE_FILE, isRofsBinFileNeeded = true),
    DUPLANTIS(Dual, MULTIPLE_FILE, isRofsBinFileNeeded = true),
}
