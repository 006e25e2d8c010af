/*
 * Extra keys and the broadcast action shared by the push sender and the dialog reader.
 */
package com.bramevel.adidasheadphones.ui.notifications

object NotificationConstants {
    const val EXTRA_TITLE = "title"
    const val EXTRA_BODY = "body"
    const val EXTRA_TYPE = "type"
    const val ACTION_SHOW_NOTIFICATION = "show_notification"
    private const val TAG = "NotificationDialog"
}
