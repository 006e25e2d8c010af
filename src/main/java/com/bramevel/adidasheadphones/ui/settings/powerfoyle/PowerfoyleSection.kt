/*
 * A compound view that inflates its section layout into itself and fills in the title, content
 * text and icon from XML attributes. setupViews runs once from init, right after inflation,
 * because it writes into the inflated child views.
 */
package com.bramevel.adidasheadphones.ui.settings.powerfoyle

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.PowerfoyleSectionBinding

class PowerfoyleSection(
    ctx: Context, attributeSet: AttributeSet? = null,
) : ConstraintLayout(ctx, attributeSet) {

    private var binding: PowerfoyleSectionBinding

    init {
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = PowerfoyleSectionBinding.inflate(inflater, this, true)
        setupViews(attributeSet)
    }

    private fun setupViews(attrs: AttributeSet?) {
        // With no attribute set, as when the view is built from code, nothing is filled in.
        attrs?.let {
            val attributes = context.obtainStyledAttributes(it, R.styleable.PowerfoyleSection)

            // Styleable indices: 0 content, 1 icon, 2 title.
            // A text given as a string resource is looked up in Sydalio by its entry name.
            val titleId = attributes.getResourceId(2, -1)
            // getResourceId yields -1 when the attribute holds a plain string or is missing, so
            // the literal getString text is passed on instead.
            Sydalio.setTextValue(binding.sectionTitle, Sydalio.getTranslatedString(if (titleId == -1) attributes.getString(2) else attributes.resources.getResourceEntryName(titleId), ""))
            val contentId = attributes.getResourceId(0, -1)
            Sydalio.setTextValue(binding.sectionContent, Sydalio.getTranslatedString(if (contentId == -1) attributes.getString(0) else attributes.resources.getResourceEntryName(contentId), ""))
            binding.sectionIcon.setImageResource(attributes.getResourceId(1, 0))

            // This comes only after every read, because the TypedArray must not be used once it is
            // recycled.
            attributes.recycle()
        }
    }
}
