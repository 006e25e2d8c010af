/*
 * How a device's firmware comes: one raw file, or an archive of separate left and right packages.
 */
package com.bramevel.bleprotocol.ota.lorvevel

enum class LorvevelUpgradeMode {
    SINGLE_FILE,
    MULTIPLE_FILE
}
