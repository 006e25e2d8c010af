/*
 * Builds a non-cancelable alert dialog with a title, a body and one OK button that only closes it.
 * The values come either from a Bundle of notification extras or from explicit arguments. Every
 * dialog is tied to its activity's lifecycle, so it is dismissed when the activity is destroyed,
 * and that observer is removed again on dismiss. OTA dialogs also close themselves once the OTA
 * view model reports that no update is in progress.
 */
package com.bramevel.adidasheadphones.ui.notifications

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.settings.ota.viewmodels.OtaUpdateViewModel

/**
 * Create util to show alert dialog with notifications.
 */
class NotificationDialog private constructor(
    val arguments: Bundle?,
    val activity: AppCompatActivity?
) {

    enum class Type(val value: Int) {
        PUSH(0),
        OTA(1);

        companion object {
            /**
             * Throws NoSuchElementException when no constant has the given value: 1 gives OTA,
             * while 2 throws.
             */
            fun fromValue(type: Int) = values().first { it.value == type }
        }
    }

    companion object {

        /**
         * Returns null for a null bundle. A missing type extra reads as 0 and so yields PUSH,
         * while an unknown number throws from fromValue.
         */
        fun createFromBundle(bundle: Bundle?, activity: AppCompatActivity): AlertDialog? {
            return bundle?.let {
                val title = it.getString(NotificationConstants.EXTRA_TITLE)
                val body = it.getString(NotificationConstants.EXTRA_BODY)
                val intentType = Type.fromValue(it.getInt(NotificationConstants.EXTRA_TYPE))
                return@createFromBundle createDialog(title, body, intentType, activity)
            }
        }

        fun createDialog(
            title: String?,
            body: String?,
            type: Type,
            activity: AppCompatActivity
        ): AlertDialog? =
            Sydalio.setAppCompatPositiveButtonText(
                Sydalio.setAppCompatMessageText(
                    Sydalio.setAppCompatTitleText(
                        AlertDialog.Builder(activity),
                        title
                    ),
                    body
                ).setCancelable(false),
                activity.getText(R.string.appwide_ok_uc)
            ) { _, _ -> }
                .create()
                .apply {
                    // Both subscriptions are made on every dialog before it is returned; the
                    // caller still has to call show.
                    subscribeToLifecycleEvents(this, activity)
                    subscribeOtaState(activity, this, type)
                }

        private fun subscribeOtaState(
            activity: AppCompatActivity?,
            notificationDialog: AlertDialog,
            type: Type?
        ) {
            Log.d("NotificationDialog", "Dialog will be: ${type?.name}")
            if (type == Type.OTA && activity != null) {
                // The view model is scoped to the activity, so the dialog shares the same instance
                // as other screens of that activity. The observer follows the activity lifecycle
                // rather than the dialog, and every later false value calls dismiss again.
                ViewModelProvider(activity)[OtaUpdateViewModel::class.java]?.updateInProgress?.observe(
                    activity
                ) {
                    if (!it) {
                        Log.d("NotificationDialog", "Dismiss OTA dialog!!")
                        notificationDialog.dismiss()
                    }
                }
            }
        }

        private fun subscribeToLifecycleEvents(dialog: AlertDialog, activity: AppCompatActivity) {
            val lifecycleObserver = object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun clear() {
                    dialog.dismiss()
                }
            }

            activity.lifecycle.addObserver(lifecycleObserver)
            // Removing the observer on dismiss stops the destroy callback from holding the closed
            // dialog. This replaces any dismiss listener set on the dialog earlier.
            dialog.setOnDismissListener {
                Log.d("NotificationDialog", "Remove observer")
                activity.lifecycle.removeObserver(lifecycleObserver)
            }
        }
    }
}
