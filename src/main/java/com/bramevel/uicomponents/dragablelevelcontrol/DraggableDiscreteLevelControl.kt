/*
 * Draggable level selector that inflates a SeekBar framed by top and bottom bars, with a title and
 * min and max labels. It is styled from DraggableDiscreteLevelControl XML attributes. The SeekBar
 * listener keeps progress at or above an optional minimum. While a touch is active, it swaps the
 * bars and labels to their pressed colors. When the touch is released, it publishes the progress
 * through valueLevel and restores the normal colors.
 */
package com.bramevel.uicomponents.dragablelevelcontrol

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bramevel.uicomponents.R
import com.bramevel.uicomponents.databinding.DragableLevelSelectorBinding

@Suppress("MagicNumber")
class DraggableDiscreteLevelControl(
    ctx: Context, attributeSet: AttributeSet? = null
) : ConstraintLayout(ctx, attributeSet) {

    private val valueLevelData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Assigning this pushes the value to the SeekBar. The XML maxValue attribute is written to the
     * SeekBar directly, so this property reads 10 until code assigns it.
     */
    var maxValue: Int = 10
        set(value) {
            field = value
            binding.levelControl.max = value
        }

    /**
     * Resting color of the top and bottom bars. It stays 0 when no AttributeSet is given, and is
     * reapplied when each drag ends.
     */
    var progressBorderColor = 0
    var progressBorderColorPressed: Int = DEFAULT_COLOR
    var labelColor = 0
    /**
     * Not read from XML, so the pressed label color is black unless code sets it.
     */
    var labelColorPressed = DEFAULT_COLOR

    /**
     * Stays null without an AttributeSet. NO_VALUE means no minimum is enforced.
     */
    private var minValue: Int? = null

    private val binding: DragableLevelSelectorBinding


    init {
        val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = DragableLevelSelectorBinding.inflateWithAttachment(inflater, this, true)
        setupViews(attributeSet)
        setupSeekBarListener()
    }


    // Keeps the progress from dropping below the configured minimum value
    private fun enforceMinValue(seekBar: SeekBar?, progress: Int) {
        minValue?.let { value ->
            if (value == NO_VALUE) {
                return
            }

            if (progress < value) {
                seekBar?.progress = value
            }
        }
    }

    private fun updateColors(textColor: Int, progressColor: Int) {
        binding.topBar.setBackgroundColor(progressColor)
        binding.bottomBar.setBackgroundColor(progressColor)
        binding.minLevelDescription.setTextColor(textColor)
        binding.maxLevelDescription.setTextColor(textColor)
    }

    private fun setupSeekBarListener() {
        binding.levelControl.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                enforceMinValue(seekBar, progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // Pressed colors are shown only between touch start and touch stop.
                updateColors(labelColorPressed, progressBorderColorPressed)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Publishes the progress after the minimum has been enforced, so observers never
                // see a value below it.
                valueLevelData.setValue(binding.levelControl.progress)
                updateColors(labelColor, progressBorderColor)
            }
        })
    }

    private fun setupTitle(array: TypedArray) {
        val title = array.getString(R.styleable.DraggableDiscreteLevelControl_title)

        val titleColor = array.getColor(
            R.styleable.DraggableDiscreteLevelControl_titleTextColor, DEFAULT_COLOR
        )

        @SuppressLint("ResourceType") val typefaceId = array.getResourceId(
            R.styleable.DraggableDiscreteLevelControl_titleFont, 0
        )

        val typeface: Typeface? = if (typefaceId != 0) ResourcesCompat.getFont(context, typefaceId) else null

        binding.levelSelectorTitle.text = title
        binding.levelSelectorTitle.setTextColor(titleColor)
        binding.levelSelectorTitle.typeface = typeface
    }

    private fun setupLabels(array: TypedArray) {
        val minLabel = array.getString(R.styleable.DraggableDiscreteLevelControl_minLabel)
        val maxLabel = array.getString(R.styleable.DraggableDiscreteLevelControl_maxLabel)

        @SuppressLint("ResourceType") val labelTypefaceId =
            array.getResourceId(R.styleable.DraggableDiscreteLevelControl_labelFont, 0)

        val labelTypeface: Typeface? =
            if (labelTypefaceId != 0) ResourcesCompat.getFont(context, labelTypefaceId) else null

        // Stored in the field so onStopTrackingTouch can restore it after a drag.
        labelColor = array.getColor(
            R.styleable.DraggableDiscreteLevelControl_labelTextColor, DEFAULT_COLOR
        )

        binding.minLevelDescription.text = minLabel
        binding.maxLevelDescription.text = maxLabel
        binding.minLevelDescription.typeface = labelTypeface
        binding.maxLevelDescription.typeface = labelTypeface
        binding.minLevelDescription.setTextColor(labelColor)
        binding.maxLevelDescription.setTextColor(labelColor)
    }

    private fun setupLevelControl(array: TypedArray) {
        // The -1 default equals NO_VALUE, so omitting the attribute disables the minimum.
        minValue = array.getInteger(R.styleable.DraggableDiscreteLevelControl_minValue, -1)
        val maxValue = array.getInteger(R.styleable.DraggableDiscreteLevelControl_maxValue, 100)

        // The result is null when the attribute is not set in XML.
        val overriddenProgressColor = array.getColorStateList(
            R.styleable.DraggableDiscreteLevelControl_progressColor
        )

        val newBackgroundColor = array.getColorStateList(
            R.styleable.DraggableDiscreteLevelControl_progressBackgroundColor
        )

        progressBorderColor = array.getColor(
            R.styleable.DraggableDiscreteLevelControl_progressBorderColor, DEFAULT_COLOR
        )

        progressBorderColorPressed = array.getColor(
            R.styleable.DraggableDiscreteLevelControl_progressBorderColorPressed, DEFAULT_COLOR
        )

        // Sets the SeekBar maximum directly, without going through the maxValue property.
        binding.levelControl.max = maxValue
        binding.levelControl.progressTintList = overriddenProgressColor
        binding.levelControl.progressBackgroundTintList = newBackgroundColor
        binding.topBar.setBackgroundColor(progressBorderColor)
        binding.bottomBar.setBackgroundColor(progressBorderColor)
    }

    private fun setupViews(set: AttributeSet?) {
        set?.let {
            val array = context.obtainStyledAttributes(set, R.styleable.DraggableDiscreteLevelControl)

            setupTitle(array)
            setupLabels(array)
            setupLevelControl(array)

            array.recycle()
        }
    }

    val valueLevel: LiveData<Int>
        get() = valueLevelData

    fun setLevel(level: Int) {
        // Any level below the minimum is raised to it by the listener; for example, setLevel(0)
        // with a minimum of 3 ends at 3. Observers of valueLevel are not notified.
        binding.levelControl.progress = level
    }

    companion object {
        /**
         * Matches the -1 default read for minValue.
         */
        private const val NO_VALUE = -1
        private const val DEFAULT_COLOR = Color.BLACK
    }
}
