/*
 * Wraps optional data with a status and an optional reason, built only through the factories:
 * success and inProgress carry no reason, while failure carries one. Status and reason are
 * private, so outside code can read only data and the toString text.
 */
package com.bramevel.bleprotocol.ota.gaia

internal class GaiaResult<Data, Reason> private constructor(
    private val status: GaiaResultStatus,
    val data: Data?,
    private val reason: Reason?,
) {

    override fun toString(): String {
        return "Result{ " +
            "status=" + status +
            ", reason=" + reason +
            ", data=" + data + " }"
    }

    companion object Factory {
        fun <Data, Reason> success(data: Data?): GaiaResult<Data, Reason> {
            return GaiaResult(GaiaResultStatus.SUCCESS, data, null)
        }

        fun <Data, Reason> inProgress(data: Data?): GaiaResult<Data, Reason> {
            return GaiaResult(GaiaResultStatus.IN_PROGRESS, data, null)
        }

        fun <Data, Reason> failure(
            data: Data?,
            reason: Reason?,
        ): GaiaResult<Data, Reason> {
            return GaiaResult(GaiaResultStatus.FAIL, data, reason)
        }
    }
}
