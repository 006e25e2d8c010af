/*
 * Holds fixed timeout, retry and progress-step values for upgrade code.
 */
package com.bramevel.adidasheadphones.model.ota

object OtaConstants {
    private const val RESPONSE_TIMEOUT_MS: Long = 10000
    private const val MAX_RETRY_COUNT: Int = 3
    const val PROGRESS_STEP: Int = 50
}
