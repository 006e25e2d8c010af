/*
 * Two helpers of the settings screens: the close icon in place of the back chevron on screens
 * that end a flow, and copying a shown value (firmware, serial number, app version) to the
 * clipboard.
 */
package com.bramevel.adidasheadphones.utils

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bramevel.adidasheadphones.R

fun Activity.setCloseIcon(visible: Boolean) {
    (this as? AppCompatActivity)?.supportActionBar
        ?.setHomeAsUpIndicator(if (visible) R.drawable.ic_close else R.drawable.ic_chevron_left)
}

fun TextView.copyTextToClipboard(context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText(contentDescription ?: "", text))
}
