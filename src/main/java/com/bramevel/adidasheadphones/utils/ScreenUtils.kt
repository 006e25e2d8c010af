/*
 * Screen helpers the fragments and activities share: telling the host activity which screen shows
 * (it keeps the id as its selected item), the support action bar's visibility, title and up button,
 * and dark status-bar icons on the light screens.
 */
package com.bramevel.adidasheadphones.utils

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment
import com.bramevel.adidasheadphones.ui.home.TileSelectionListener

/** Reports this screen's id (a destination or layout id) to the host activity. */
fun Fragment.navigateTo(id: Int) {
    (activity as? TileSelectionListener)?.onTileSelected(id)
}

fun Fragment.setActionBarVisible(visible: Boolean) {
    (activity as? AppCompatActivity)?.supportActionBar?.apply { if (visible) show() else hide() }
}

fun Activity.setActionBarTitle(title: CharSequence?) {
    (this as? AppCompatActivity)?.supportActionBar?.title = title
}

fun Activity.setHomeAsUpEnabledFromActivity(enabled: Boolean) {
    (this as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
}

fun Activity.setLightStatusBars() {
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = true
}
