/*
 * Base class for clickable text spans that draw in the app's white color with an underline,
 * leaving onClick to subclasses.
 */
package com.bramevel.adidasheadphones.ui.utils

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import com.bramevel.adidasheadphones.R

abstract class ClickableContextSpan(val context: Context?) : ClickableSpan() {
	override fun updateDrawState(ds: TextPaint) {
		// When context is null the paint is left untouched, so even the default link color and
		// underline from super are not applied.
		context?.let {
			super.updateDrawState(ds)
			ds.color = getColorById(it, R.color.white)
			ds.isUnderlineText = true
		}
	}
}
