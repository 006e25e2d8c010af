/*
 * Adapts an S3 transfer listener to four callbacks: completion and failure from state changes,
 * whole-percent progress, and error messages that may be null.
 */
package com.bramevel.adidasheadphones.model.ota.file

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState

class OtaTransferListener(
    private val onTransferProgress: (Long) -> Unit,
	private val onTransferSuccessfullyCompleted: () -> Unit,
    private val onTransferFailed: () -> Unit,
	private val onTransferError: (String?) -> Unit
) : TransferListener {

	override fun onStateChanged(id: Int, state: TransferState?) {
		// Only COMPLETED and FAILED reach a callback; every other state, including null, is
		// dropped.
		when (state) {
			TransferState.COMPLETED -> onTransferSuccessfullyCompleted()
			TransferState.FAILED -> onTransferFailed()
			else -> {}
		}
	}

	override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
		// Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives 51200 / 2048 =
		// 25.
		val percent = bytesCurrent * 100 / bytesTotal
		onTransferProgress(percent)
	}

	override fun onError(id: Int, ex: Exception?) {
		onTransferError(ex?.message)
	}
}
