/*
 * Fetches a device type's firmware from the firmware storage bucket (at BuildConfig's
 * FIRMWARE_STORE_URL): devices/<type>/current-version/meta_data is the JSON metadata
 * (FWUpdateData), devices/<type>/current-version/ota the image. The image is kept in the app's
 * files as firmware/<type>.ota (a zip package unzips beside it into firmware/<type>), so
 * firmwareFile finds a finished download from any instance; startOta emits once a download has
 * finished.
 */
package com.bramevel.adidasheadphones.model.ota.file

import android.content.Context
import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bleprotocol.ota.OtaError
import com.google.gson.Gson
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.File

class FirmwareFileDownloader(private val context: Context, private val type: BLEDevice.Type) {

    /**
     * A BehaviorSubject replays its latest value, so a subscriber that arrives after a download
     * still receives true. Only true is ever pushed.
     */
    private val startOtaSubject = BehaviorSubject.create<Boolean>()
    /**
     * hide gives callers a read-only view, so they cannot push values.
     */
    val startOta: Observable<Boolean> = startOtaSubject.hide()

    private val targetFile = File(File(context.filesDir, "firmware"), type.name + ".ota")

    /**
     * The image is written here first and renamed only on success, so firmwareFile's isFile check
     * never sees a half-written image.
     */
    private val partFile = File(targetFile.path + ".part")

    /**
     * Evaluated on every read, and null until a finished image exists on disk.
     */
    val firmwareFile: File?
        get() = targetFile.takeIf { it.isFile }

    private val transferUtility = TransferUtility(
        AmazonS3Client().apply { setEndpoint(BuildConfig.FIRMWARE_STORE_URL) },
        context
    )

    /**
     * The separator before name comes from name itself. downloadMetadata prepends "/", while the
     * image key passes OTA_PATH_SUFFIX as it is.
     */
    private fun key(name: String) =
        OtaConstants.DEVICES_PREFIX + type.name + "/" + OtaConstants.CURRENT_VERSION_KEY + name

    fun downloadMetadata(): Observable<FWUpdateData> {
        // One cache file per device type, overwritten on each call.
        val file = File(context.cacheDir, "meta_data-" + type.name)
        return download(key("/" + OtaConstants.META_DATA_KEY), file)
            .andThen(Observable.fromCallable {
                // Parsing runs only after the download completes, and a null parse result becomes
                // an OtaError.
                Gson().fromJson(file.readText(), FWUpdateData::class.java)
                    ?: throw OtaError(OtaError.ErrorType.NULL_WEB_DATA)
            })
    }

    /**
     * data is used only for the log line. The key always points at the current-version image.
     */
    fun startFWFileDownload(data: FWUpdateData): Completable =
        download(key(OtaConstants.OTA_PATH_SUFFIX), partFile)
            .andThen(Completable.fromAction {
                // A failed rename errors the Completable, so doOnComplete is skipped and startOta
                // gets nothing.
                if (!partFile.renameTo(targetFile)) {
                    throw OtaError(OtaError.ErrorType.UNDEFINED_DOWNLOAD, key(OtaConstants.OTA_PATH_SUFFIX))
                }
            })
            .doOnComplete {
                Log.d(TAG, "Firmware ${data.version} for $type downloaded")
                startOtaSubject.onNext(true)
            }

    /**
     * The Completable is cold, so each subscription starts a new transfer. tryOnError avoids an
     * undeliverable error when the subscriber is already disposed.
     */
    private fun download(key: String, file: File): Completable = Completable.create { emitter ->
        val id = transferUtility.download(
            OtaConstants.BUCKET_NAME, key, file,
            OtaTransferListener(
                { percent -> Log.v(TAG, "$key: $percent %") },
                { emitter.onComplete() },
                { emitter.tryOnError(OtaError(OtaError.ErrorType.UNDEFINED_DOWNLOAD, key)) },
                { message -> Log.w(TAG, "$key: $message") }
            )
        )
        // Disposing the subscription cancels the running transfer by its id.
        emitter.setCancellable { transferUtility.cancel(id) }
    }

    private companion object {
        const val TAG = "FirmwareFileDownloader"
    }
}
