/*
 * Slider view that inflates a layout with a title, a label, two icons and a discrete SeekBar, then
 * styles them from the CustomDiscreteSlider XML attributes. Callers observe the chosen position
 * through valueLevel, which receives the SeekBar progress only when a drag ends. Callers can also
 * set a position with setLevel. That call moves the bar and rewrites the label from
 * BatteryPreservationType.
 */
package com.bramevel.uicomponents.dragablelevelcontrol

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bramevel.uicomponents.R
import com.bramevel.uicomponents.batterypreservation.BatteryPreservationType
import com.bramevel.uicomponents.databinding.CustomDiscreteSliderBinding

class CustomDiscreteSlider(
    ctx: Context, attributeSet: AttributeSet? = null
) : ConstraintLayout(ctx, attributeSet) {

    /**
     * Exposed read-only as valueLevel and written only in onStopTrackingTouch, so code-driven
     * progress changes never reach observers.
     */
    private val valueLevelData: MutableLiveData<Int> = MutableLiveData()
    private val binding: CustomDiscreteSliderBinding

    init {
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing true attaches the inflated views to this ConstraintLayout, so the binding's
        // views are children of this view.
        binding = CustomDiscreteSliderBinding.inflateWithAttachment(inflater, this, true)
        setupViews(attributeSet)
        setupSeekBarListener()
    }

    private fun setupSeekBarListener() {
        binding.level.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // empty
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // empty
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Publishes the final position once per drag, not every intermediate step.
                valueLevelData.setValue(binding.level.progress)
            }
        })
    }

    private fun setupIcons(array: TypedArray) {
        // A missing attribute yields 0, and setImageResource(0) leaves the icon without an image.
        @SuppressLint("ResourceType") val leftIcon =
            array.getResourceId(R.styleable.CustomDiscreteSlider_leftImage, 0)

        @SuppressLint("ResourceType") val rightIcon =
            array.getResourceId(R.styleable.CustomDiscreteSlider_rightImage, 0)

        binding.leftIcon.setImageResource(leftIcon)
        binding.rightIcon.setImageResource(rightIcon)
    }

    private fun setupLabel(array: TypedArray) {
        val text = array.getString(R.styleable.CustomDiscreteSlider_label)
        val textColor = array.getColor(R.styleable.CustomDiscreteSlider_labelTextColor, Color.WHITE)

        @SuppressLint("ResourceType") val typefaceId =
            array.getResourceId(R.styleable.CustomDiscreteSlider_labelFont, 0)

        binding.label.text = text
        binding.label.setTextColor(textColor)

        // The font is only replaced when the attribute names a resource, keeping the layout's
        // typeface otherwise.
        if (typefaceId > 0) {
            val resourceTypeFace = ResourcesCompat.getFont(context, typefaceId)
            binding.label.typeface = resourceTypeFace
        }
    }

    private fun setupLevelControl(array: TypedArray) {
        // With the default of 3 the bar has four positions, 0 through 3.
        val maxValue = array.getInteger(R.styleable.CustomDiscreteSlider_maxValue, 3)
        binding.level.setMax(maxValue)
    }

    private fun setupTitle(array: TypedArray) {
        val title = array.getString(R.styleable.CustomDiscreteSlider_title)
        val titleColor = array.getColor(R.styleable.CustomDiscreteSlider_titleTextColor, Color.WHITE)

        @SuppressLint("ResourceType") val typefaceId =
            array.getResourceId(R.styleable.CustomDiscreteSlider_titleFont, 0)

        binding.itemTitle.text = title
        binding.itemTitle.setTextColor(titleColor)

        if (typefaceId > 0) {
            val resourceTypeFace = ResourcesCompat.getFont(context, typefaceId)
            binding.itemTitle.typeface = resourceTypeFace
        }
    }

    private fun setupViews(set: AttributeSet?) {
        set?.let {
            // Without an AttributeSet none of the setup steps run, and the views keep the layout's
            // own values.
            val array = context.obtainStyledAttributes(set, R.styleable.CustomDiscreteSlider)

            setupTitle(array)
            setupLabel(array)
            setupLevelControl(array)
            setupIcons(array)

            // The TypedArray is recycled only after all four setup steps have read from it.
            array.recycle()
        }
    }

    fun setSliderEnabled(enabled: Boolean) {
        binding.level.isEnabled = enabled
    }

    val valueLevel: LiveData<Int>
        get() = valueLevelData

    /**
     * level must map to a BatteryPreservationType, since the !! throws when fromLevel returns null.
     * For example, setLevel(2) moves the bar to 2 and shows that type's string, but it does not
     * update valueLevel.
     */
    fun setLevel(level: Int) {
        binding.level.progress = level
        val type = BatteryPreservationType.fromLevel(level)
        binding.label.text = resources.getString(type!!.stringRes)
    }
}
