/*
 * Shows either a text label or a progress spinner in the same frame, cross-fading between them
 * whenever isDataAvailable is assigned. The inflated layout supplies both children, and the XML
 * attributes set the initial availability and text.
 */
package com.bramevel.adidasheadphones.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.utils.animation.fadeIn
import com.bramevel.adidasheadphones.ui.utils.animation.fadeOut

class SpinnableLabelView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    private lateinit var spinner: ProgressBar
    private lateinit var label: TextView

    private var dataAvailable: Boolean = false


    private fun setDataVisibility(visible: Boolean) {
        if (visible) {
            fadeIn(label)
            fadeOut(spinner)
        } else {
            fadeOut(label)
            fadeIn(spinner)
        }
        invalidate()
        requestLayout()
    }

    private fun setupView(context: Context) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.spinnable_label, this, true)
        spinner = this.findViewById(R.id.spinnable_spinner)
        label = this.findViewById(R.id.spinnable_label)
    }

    var text: String?
        get() = label.text as String
        set(text) {
            label.text = text
        }

    var isDataAvailable: Boolean
        get() = dataAvailable
        set(available) {
            // Every assignment starts the fades, even when the value is unchanged.
            dataAvailable = available
            setDataVisibility(available)
        }

    // Runs after the properties above are declared, since it assigns them.
    init {
        // Must run before the attribute reads, because the property setters above touch the
        // lateinit label and spinner.
        setupView(context)
        val attributes = context.theme.obtainStyledAttributes(attrs,
                R.styleable.SpinnableLabel, 0, 0)
        try {
            isDataAvailable = attributes.getBoolean(0, false)
            // -1 means the attribute is not a resource reference, in which case its raw string is
            // used instead of the resource entry name.
            val titleResId = attributes.getResourceId(1, -1)
            text = Sydalio.getTranslatedString(if (titleResId == -1)
                attributes.getString(1)
            else
                attributes.resources.getResourceEntryName(titleResId), "")
        } finally {
            // Recycled in finally so the typed array is released even if reading an attribute
            // throws.
            attributes.recycle()
        }
    }
}
