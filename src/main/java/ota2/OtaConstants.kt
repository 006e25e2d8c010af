/*
 * Groups integer OTA message codes as compile-time constants in a companion object, so they are
 * referenced through the class name without creating an instance.
 */
package ota2

/**
 * Constants used for OTA updates.
 */
class OtaConstants {
    companion object {
        const val otaStartRequest = 1600
        const val otaAckCode = 1602
        const val otaDataRequest = 1601
        const val otaStatusCode = 16385
        const val otaErrorCode = 558
        const val otaTimeoutCode = 686
        const val otaRetryCode = 18
        const val otaChunkCode = 33326
        const val otaResumeCode = 34368
        const val otaFinishCode = 34370
        const val otaAbortCode = 16387
        const val otaVerifyCode = 49153
        const val otaCompleteCode = 49155
    }
}
