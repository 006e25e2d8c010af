/*
 * Opens a URI with an ACTION_VIEW intent from a Fragment; when starting the activity fails, it
 * logs the error and shows a short toast instead.
 */
package com.bramevel.adidasheadphones.ui.utils

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.bramevel.adidasheadphones.R

private const val TAG = "WebUtils"

fun Fragment.openWebPage(uri: Uri) {
	try {
		val webPage = Intent(Intent.ACTION_VIEW, uri)
		startActivity(webPage)
		Log.i(TAG, "Successfully open")
	} catch (e: Exception) {
		Log.e(TAG, "openWebPage exception ${e.message}")
		val context = context

		// Once the fragment is detached its context is null, and no toast is shown.
		context?.let {
			Toast.makeText(it, getString(R.string.browser_not_available_warning), Toast.LENGTH_SHORT).show()
		}
	}
}
