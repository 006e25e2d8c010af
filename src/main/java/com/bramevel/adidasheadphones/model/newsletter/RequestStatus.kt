/*
 * Records which subscribe or unsubscribe task ran, whether it succeeded, and an optional message
 * and address.
 */
package com.bramevel.adidasheadphones.model.newsletter

data class RequestStatus(
    val taskType: TaskType,
    val status: Status,
    val msg: String?,
    val address: String?) {

    enum class TaskType {
        SUBSCRIBE,
        UNSUBSCRIBE
    }

    enum class Status {
        SUCCESS,
        ERROR
    }
}
