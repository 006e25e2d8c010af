/*
 * Enumerates upgrade progress stages, from NOT_STARTED through COMPLETED, with ABORTED listed
 * last.
 */
package com.bramevel.adidasheadphones.model.ota

enum class OTAUpgradeState {
    NOT_STARTED,
    STARTED,
    REGISTER_NOTIFICATIONS,
    UPGRADE_SYNC,
    UPGRADE_START,
    SET_ENDPOINT,
    UPGRADE_START_DATA,
    UPGRADING,
    VALIDATING,
    TRANSFER_COMPLETE,
    REBOOTING,
    COMMITTING,
    COMPLETED,
    ABORTED
}
