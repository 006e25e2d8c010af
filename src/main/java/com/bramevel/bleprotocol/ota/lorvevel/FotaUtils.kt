/*
 * Turns a downloaded firmware file into an Lorvevel FotaSettings. Zip-format files are unzipped into
 * a sibling folder, and the left and right packages are found by name. Settings are then built
 * according to the device's upgrade mode. Missing files or paths surface as IllegalStateException.
 * The two describe helpers format SDK objects for logging.
 */
package com.bramevel.bleprotocol.ota.lorvevel

import com.lorvevel.sdk.api.ota.FotaInfo
import com.lorvevel.sdk.api.ota.FotaSettings
import com.lorvevel.sdk.api.ota.FotaSettings.FotaModeEnum
import com.lorvevel.sdk.api.ota.FotaSettings.FotaTypeEnum
import com.bramevel.bleprotocol.ota.IOTAService
import timber.log.Timber
import utils.ZipUtils
import java.io.File
import java.io.IOException

/**
 * Markers are matched as substrings of the unzipped file names. For example, "X_R_FotaPackage.bin"
 * counts as the right package.
 */
const val LEFT_MARKER = "_L_"
const val RIGHT_MARKER = "_R_"

const val FILE_SYSTEM_IMAGE_NAME = "FileSystemImage"
const val FOTA_PACKAGE_NAME = "FotaPackage"

const val ZIP_EXTENSION = "zip"
const val BIN_EXTENSION = "bin"

fun describeFotaInfo(fotaInfo: FotaInfo): String {
    return "FotaInfo(" +
            "fwVersion='${fotaInfo.fwVersion}', " +
            "partnerFwVersion='${fotaInfo.partnerFwVersion}', " +
            "flashSize=${fotaInfo.flashSize}, " +
            "isReadyToUpdateFileSystem=${fotaInfo.isReadyToUpdateFileSystem})"
}

fun describeFotaSettings(fotaSettings: FotaSettings): String {
    return "FotaSettings(" +
            "fotaType=${fotaSettings.fotaType}, " +
            "fotaTarget=${fotaSettings.fotaTarget}, " +
            "leftBinFilePath='${fotaSettings.leftBinFilePath}', " +
            "rightBinFilePath='${fotaSettings.rightBinFilePath}', " +
            "fotaMode=${fotaSettings.fotaMode}, " +
            "partialReadFlashLengthKB=${fotaSettings.partialReadFlashLengthKB}, " +
            "batteryLevelThrd=${fotaSettings.batteryLevelThrd}, " +
            "isBackgroundFOTA=${fotaSettings.isBackgroundFOTA})"
}

// Unzip upgrade file, if necessary and create FotaSettings
@Throws(IOException::class, IllegalStateException::class)
fun createFotaSettings(
    upgradeFile: File?,
    fwUpdateFormat: String?,
    deviceType: LorvevelDeviceType
): FotaSettings {
    // The path is non-null only for zip format. For example, /a/update.zip unzips into /a/update.
    // Any other format yields null, which makes MULTIPLE_FILE fail in listUnzippedFiles.
    val unzippedFilesPath = if (upgradeFile == null) {
        throw IllegalStateException("Upgrade file is null")
    } else if (ZIP_EXTENSION.equals(fwUpdateFormat, ignoreCase = true)) {
        // Unzip upgrade this file
        val targetDir = upgradeFile.parent + File.separator + upgradeFile.nameWithoutExtension
        Timber.d("Unzipped files are here: $targetDir")
        ZipUtils.unzip(upgradeFile, targetDir)

        targetDir
    } else {
        null
    }

    // Create FotaSettings for corresponding upgrade mode
    val fotaSettings = when (deviceType.mode) {
        LorvevelUpgradeMode.MULTIPLE_FILE -> {
            // first throws NoSuchElementException when no file matches. It is rethrown as
            // IllegalStateException so callers see only the declared exception types.
            try {
                // Unzipped files
                val unzippedFiles = listUnzippedFiles(unzippedFilesPath)

                // Few validation checks
                if (deviceType.isRofsBinFileNeeded) {
                    // FileSystemImage for Sammy and Duplantis
                    unzippedFiles.first { isFileSystemImage(it) }
                }

                // Extract left and right FotaPackage files
                FotaSettings(
                    FotaTypeEnum.Typical,
                    deviceType.fotaTarget,
                    unzippedFiles.first { isLeftFotaPackage(it) }.path,
                    unzippedFiles.first { isRightFotaPackage(it) }.path
                )
            } catch (e: NoSuchElementException) {
                throw IllegalStateException("Invalid upgrade state: file is missing: ${e}")
            }
        }
        // Any unzipped folder is ignored here, because the original file path is given as both the
        // left and the right binary.
        LorvevelUpgradeMode.SINGLE_FILE -> {
            // Provide same file for left and right
            FotaSettings(
                FotaTypeEnum.Typical,
                deviceType.fotaTarget,
                upgradeFile.path,
                upgradeFile.path
            )
        }
    }
    // Add more settings needed for upgrade
    fotaSettings.fotaMode = FotaModeEnum.Active
    // The threshold is copied as an Int at creation, so later changes to
    // IOTAService.batteryLevelThrd do not affect these settings.
    fotaSettings.batteryLevelThrd = IOTAService.batteryLevelThrd

    Timber.d("OTA setup: deviceType = $deviceType, fotaSettings = ${describeFotaSettings(fotaSettings)}")

    return fotaSettings
}

/**
 * Throws on a null path. It also throws when listFiles returns null, which happens when the path
 * is not a directory or cannot be read.
 */
private fun listUnzippedFiles(unzippedFilesPath: String?): Array<File> {
    val upgradeFiles = File(
        unzippedFilesPath ?: throw IllegalStateException(
            "Invalid upgrade state: invalid path to unzipped files"
        )
    ).listFiles()

    return upgradeFiles ?: throw IllegalStateException(
        "Invalid upgrade state: cannot find unzipped files"
    )
}

/**
 * A file system image is recognised only by the left marker; right-side images never match.
 */
private fun isFileSystemImage(file: File): Boolean {
    return file.name.contains(LEFT_MARKER) && file.name.contains(FILE_SYSTEM_IMAGE_NAME)
}

private fun isLeftFotaPackage(file: File): Boolean {
    return file.name.contains(LEFT_MARKER) && file.name.contains(FOTA_PACKAGE_NAME)
}

private fun isRightFotaPackage(file: File): Boolean {
    return file.name.contains(RIGHT_MARKER) && file.name.contains(FOTA_PACKAGE_NAME)
}
