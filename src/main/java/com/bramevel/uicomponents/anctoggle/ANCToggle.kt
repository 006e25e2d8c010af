/*
 * Wraps three selectable buttons (off, ANC, monitor) in a LinearLayout inflated through
 * AncToggleBinding. Construction first reads the ANCToggle styleable attributes to set which
 * buttons are visible, the group background and the font. It then wires each button's
 * user-selection listener so that a selection sends its ButtonType to every registered
 * ButtonListener. After that, callers register through addListener and removeListener and drive
 * state with setCurrentlySelectedType, setButtonText and setSupportedMode.
 */
package com.bramevel.uicomponents.anctoggle

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import com.bramevel.uicomponents.R
import com.bramevel.uicomponents.databinding.AncToggleBinding

/**
 * UI Custom component meant for displaying button for selecting particular ANC option.
 */
class ANCToggle internal constructor(
    context: Context,
    attrs: AttributeSet,
) : LinearLayout(context, attrs) {
    /**
     * A hash set, so adding the same listener twice registers it once, and the order in which
     * listeners are notified is not defined.
     */
    private val listeners = hashSetOf<ButtonListener>()

    /**
     * Property initializers run in declaration order, so binding is inflated and attached before
     * the init block below reads it.
     */
    private val binding: AncToggleBinding = AncToggleBinding.inflateWithAttachment(
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater,
        this,
        true,
    )

    init {
        setupViews(attrs)
        setupListeners()
    }

    /**
     * Each button maps to a fixed ButtonType and notifies every listener currently in the set;
     * with no listeners the selection is dropped.
     */
    private fun setupListeners() {
        binding.ancToggleMonitor.setUserSelectionListener {
            listeners.forEach { it.onButtonSelected(ButtonType.MONITOR) }
        }
        binding.ancToggleAnc.setUserSelectionListener {
            listeners.forEach { it.onButtonSelected(ButtonType.ANC) }
        }
        binding.ancToggleOff.setUserSelectionListener {
            listeners.forEach { it.onButtonSelected(ButtonType.OFF) }
        }
    }

    // 0 = none, 1 = transparency only, 2 = full (same order as ToggleType)
    private fun setSupportedMode(
        toggleType: Int,
    ) {
        // Values outside 0..2 match no branch and leave visibility unchanged. For example, 1 hides
        // the ANC button but keeps monitor and off visible. The off button's visibility is never
        // changed here, and 0 hides the whole view without touching the children.
        when (toggleType) {
            0 -> visibility = View.GONE
            1 -> {
                binding.ancToggleAnc.visibility = View.GONE
                binding.ancToggleMonitor.visibility = View.VISIBLE
                visibility = View.VISIBLE
            }

            2 -> {
                binding.ancToggleAnc.visibility = View.VISIBLE
                binding.ancToggleMonitor.visibility = View.VISIBLE
                visibility = View.VISIBLE
            }
        }
    }

    private fun setupButtonsVisibility(attrs: TypedArray) {
        // Without the attribute the inflated visibility stays as it is, so the 0 default on the
        // next line is never reached through a missing attribute.
        if (!attrs.hasValue(R.styleable.ANCToggle_toggleType)) return
        val toggleType = attrs.getInt(R.styleable.ANCToggle_toggleType, 0)
        setSupportedMode(toggleType)
    }

    private fun setupFont(attrs: TypedArray) {
        // Font and all-caps share this guard, so textAllCaps is ignored unless fontFamily is also
        // set; when it is read, all-caps defaults to true.
        if (!attrs.hasValue(R.styleable.ANCToggle_android_fontFamily)) return
        val textFontRes = attrs.getResourceId(R.styleable.ANCToggle_android_fontFamily, 0)
        val font = ResourcesCompat.getFont(context, textFontRes)
        binding.ancToggleAnc.typeface = font
        binding.ancToggleMonitor.typeface = font
        binding.ancToggleOff.typeface = font

        val isAllCaps = attrs.getBoolean(R.styleable.ANCToggle_android_textAllCaps, true)
        binding.ancToggleAnc.isAllCaps = isAllCaps
        binding.ancToggleMonitor.isAllCaps = isAllCaps
        binding.ancToggleOff.isAllCaps = isAllCaps
    }

    private fun setupToggleBackground(attrs: TypedArray) {
        // The color is applied only when the attribute is present; otherwise the layout's own
        // background of the group stays.
        if (!attrs.hasValue(R.styleable.ANCToggle_toggleBackground)) return
        @ColorInt val bgColor = attrs.getColor(R.styleable.ANCToggle_toggleBackground, 0)
        binding.antcSwitchGroup.background = ColorDrawable(bgColor)
    }

    private fun setupViews(attrs: AttributeSet) {
        // The TypedArray is recycled once all three readers are done, so none of them may keep a
        // reference to it.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ANCToggle)
        setupButtonsVisibility(attributes)
        setupToggleBackground(attributes)
        setupFont(attributes)
        attributes.recycle()
    }

    /**
     * Adds a listener that will receive user interaction information for the buttons.
     */
    fun addListener(listener: ButtonListener) {
        listeners += listener
    }

    /**
     * Removes previously registered [ButtonListener].
     */
    fun removeListener(listener: ButtonListener) {
        // Removing a listener that was never added leaves the set unchanged.
        listeners -= listener
    }

    /**
     * Set custom text to one of the buttons.
     */
    fun setButtonText(
        type: ButtonType,
        text: String,
    ) {
        val button = when (type) {
            ButtonType.OFF -> binding.ancToggleOff
            ButtonType.ANC -> binding.ancToggleAnc
            ButtonType.MONITOR -> binding.ancToggleMonitor
        }
        button.setText(text)
    }

    /**
     * Set current button type that should be programmatically checked.
     */
    fun setCurrentlySelectedType(type: ButtonType) {
        val button = when (type) {
            ButtonType.OFF -> binding.ancToggleOff
            ButtonType.ANC -> binding.ancToggleAnc
            ButtonType.MONITOR -> binding.ancToggleMonitor
        }
        // Only the chosen button is set checked; the other buttons are not touched here.
        button.isChecked = true
    }

    /**
     * Set up of the supported mode.
     */
    fun setSupportedMode(type: ToggleType) {
        // Passes the enum ordinal, so ToggleType must stay declared as NONE, TRANSPARENCY, FULL to
        // match the 0, 1 and 2 branches of the private overload.
        setSupportedMode(type.ordinal)
    }

    /**
     * Callback used to determine which button has been selected by the user.
     */
    interface ButtonListener {
        /**
         * Default method to return which button has been selected.
         * It is not raised when programmatically triggered button check.
         */
        fun onButtonSelected(type: ButtonType)
    }

    /**
     * Type of the button ANC, Off or Monitor.
     */
    enum class ButtonType {
        // it is a sibling to AncToggleBinding#ancToggleOff
        OFF,

        // it is a sibling to AncToggleBinding#ancToggleAnc
        ANC,

        // it is a sibling AncToggleBinding#ancToggleMonitor
        MONITOR,
    }

    /**
     * NONE hides the whole control, TRANSPARENCY shows off and monitor, and FULL shows all three
     * buttons.
     */
    enum class ToggleType {
        NONE,

        TRANSPARENCY,

        FULL,
    }
}
