/*
 * Cuts an in-memory firmware image into OTA data packets, with a size limit set by device type,
 * and publishes percent progress before each packet. Callers set pendingBytes, call nextPacket
 * until lastPacketSent is true, and call reset before another run. Companion helpers read a file
 * into bytes and hash it with MD5.
 */
package com.bramevel.adidasheadphones.model.ota.file

import android.util.Log
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.bt.connectionservice.model.errors.AdidasThrowable
import io.reactivex.subjects.PublishSubject
import io.reactivex.Observable
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import ota3.OtaPacket
import ota3.OtaPackets

/**
 * Utility class to handle parsing fw file in chunks for OTA process
 */
class UpdateFileManager(
	val sourceFileBytes: ByteArray,
	deviceType: BLEDevice.Type
) {
	private val progressSubject = PublishSubject.create<Float>()
	private val chunkSize: Int = when (deviceType) {
		BLEDevice.Type.FREEMAN, BLEDevice.Type.DESIR -> UpdateFileConstants.SMALL_CHUNK_SIZE
		else -> UpdateFileConstants.LARGE_CHUNK_SIZE
	}
	/**
	 * Holds the bytes allowed in upcoming packets and starts at 0, so nextPacket yields empty
	 * packets until a caller raises it.
	 */
	var pendingBytes = 0
	var offset = 0

	var lastPacketSent = false

	val progress: Observable<Float>
		get() = progressSubject

	fun nextPacket(): OtaPacket {
		progressSubject.onNext(offset.toFloat() / sourceFileBytes.size * 100)
		var newPacketDataSize = pendingBytes
		// Data is capped one byte below chunkSize, so a 64-byte chunk carries at most 63 bytes.
		if (newPacketDataSize >= chunkSize - 1) {
			newPacketDataSize = chunkSize - 1
		}

		// With a 100-byte file and pendingBytes at 100, the first call takes 63 bytes and moves
		// offset to 63. The second call takes the remaining 37 bytes, which meets endOfFile.
		val endOfFile = sourceFileBytes.size - offset <= newPacketDataSize
		if (endOfFile) {
			newPacketDataSize = sourceFileBytes.size - offset
		}

		val data = ByteArray(newPacketDataSize)
		System.arraycopy(sourceFileBytes, offset, data, 0, newPacketDataSize)

		if (endOfFile) {
			Log.i("UpdateFileManager", "Last OTA packet!!")
			lastPacketSent = true
			pendingBytes = 0
		} else {
			offset += newPacketDataSize
			pendingBytes -= newPacketDataSize
		}

		return OtaPackets.buildDataPacket(endOfFile, data)
	}

	fun reset() {
		pendingBytes = 0
		offset = 0
		lastPacketSent = false
	}


	companion object {
		@Throws(AdidasThrowable::class)
		fun readFileBytes(file: File): ByteArray {
			val contents: ByteArray
			try {
				val fis = BufferedInputStream(FileInputStream(file))
				val mb = file.length().toInt()
				val st = ByteArray(mb)
				val read = fis.read(st)
				fis.close()
				// Any read count other than the file length fails, while an empty file reads 0 of
				// 0 bytes and passes.
				if (read != mb && (read != -1 || mb != Int.MAX_VALUE)) {
					throw AdidasThrowable(AdidasThrowable.ErrorType.OTA_FAILED, "Wrong file size")
				}
				contents = st
			} catch (e: IOException) {
				return ByteArray(0)
			}
			return contents
		}

		/**
		 * Streams the file through a 1024-byte buffer, and a failure to open or read it gives an
		 * empty array instead of a digest.
		 */
		fun computeMd5(file: File): ByteArray {
			val inputStream: InputStream
			try {
				inputStream = FileInputStream(file)
			} catch (e: Exception) {
				return ByteArray(0)
			}
			try {
				val buffer = ByteArray(UpdateFileConstants.READ_BUFFER_SIZE)
				var read = 0
				val digest = MessageDigest.getInstance("MD5")
				while (read != -1) {
					read = inputStream.read(buffer)
					if (read > 0) {
						digest.update(buffer, 0, read)
					}
				}
				return digest.digest()
			} catch (e: Exception) {
				return ByteArray(0)
			} finally {
				try {
					inputStream.close()
				} catch (ignore: Exception) {}
			}
		}
	}
}
