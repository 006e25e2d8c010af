/*
 * Enumerates five resume points in declared order, from START through POST_COMMIT.
 */
package com.bramevel.bt.connectionservice.model.ota

enum class ResumePoint {
    START,
    PRE_VALIDATE,
    PRE_REBOOT,
    POST_REBOOT,
    POST_COMMIT,
}
