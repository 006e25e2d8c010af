/*
 * Builds a compound view with a decrease button, an increase button, a progress bar and two text
 * views, so a user can step an integer level between bounds. XML attributes are read once during
 * construction to set bounds, step, postfix, colors and fonts. A button press asks the active
 * LevelMapper for the next value, starting from the bar's current progress. It then renders that
 * value through setLevel and notifies listeners. setValue renders without notifying, and the
 * progress bar itself holds the current level.
 */
package app.levelcontrol

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import com.bramevel.uicomponents.R
import com.bramevel.uicomponents.databinding.LevelControlBinding

class LevelControl @JvmOverloads constructor(
    ctx: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(ctx, set, defStyleAttr) {
    companion object {
        const val DEFAULT_MIN_VALUE = 0
        const val DEFAULT_MAX_VALUE = 10
        const val EMPTY_VALUE_TEXT = "-"
    }

    /**
     * Called only after a button press, with the value already shown. setValue never fires it.
     */
    interface OnLevelChangeListener {
        fun onLevelChanged(level: Int)
    }

    /**
     * Because this is a set, registering the same listener twice still gives one callback per
     * change, and notification order is unspecified.
     */
    private val listeners = HashSet<OnLevelChangeListener>()
    
    private var binding: LevelControlBinding

    private var minValue: Int = DEFAULT_MIN_VALUE
    /**
     * Stays DEFAULT_MAX_VALUE unless XML attributes are supplied or setMaxValue is called.
     */
    private var maxValue: Int = DEFAULT_MAX_VALUE
    private var startValue: Int = DEFAULT_MIN_VALUE
    private var valuePostfix: String = ""
    
    private var stepSize: Int = 1 
    private var levelMapper: LevelMapper = LinearLevelMapper

    fun addOnLevelChangeListener(listener: OnLevelChangeListener) {
        listeners.add(listener)
    }

    fun removeOnLevelChangeListener(listener: OnLevelChangeListener) {
        listeners.remove(listener)
    }

    /**
     * Affects only later presses and renders. Text already shown is not reformatted until the next
     * setLevel.
     */
    fun setDiscreteLevels(enabled: Boolean) {
        levelMapper = if (enabled) DiscreteLevelMapper(resources) else LinearLevelMapper
    }

    fun setMaxValue(newMax: Int) {
        maxValue = newMax
        binding.progressBar.max = maxValue
    }

    fun setMinValue(newMin: Int) {
        minValue = newMin
    }

    fun setStartValue(newValue: Int) {
        startValue = newValue
    }

    fun setValue(newValue: Int) {
        // With min 0 and max 10, setValue(15) shows 10 and disables the increase button, and
        // listeners are not notified. coerceIn throws IllegalArgumentException if minValue is
        // above maxValue.
        setLevel(newValue.coerceIn(minValue..maxValue))
    }

    fun setValueDescription(text: String) {
        binding.valueText.text = text
    }

    fun setValuePostfix(postfix: String) {
        valuePostfix = postfix
    }

    private fun decrement() {
        // The bar's progress serves as the current level, so the mapper steps from whatever was
        // last rendered.
        val value = levelMapper.getDecrementedValue(binding.progressBar.progress, stepSize, minValue)
        setLevel(value)
        listeners.forEach { it.onLevelChanged(value) }
    }

    private fun increment() {
        // With step 3 and max 10, progress 9 gives 12, which the linear mapper clamps to 10.
        val value = levelMapper.getIncrementedValue(binding.progressBar.progress, stepSize, maxValue)
        setLevel(value)
        listeners.forEach { it.onLevelChanged(value) }
    }

    init {
        val layoutInflater: LayoutInflater =
            ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflation must come first, because every setup helper called next writes into binding.
        binding = LevelControlBinding.inflate(layoutInflater, this, true)
        applyAttributes(set, defStyleAttr)
        setupListeners()
    }

    private fun setupListeners() {
        binding.secondButton.setOnClickListener { increment() }
        binding.firstButton.setOnClickListener { decrement() }
    }

    private fun setupProgressBar(
        newValue: Int,
        attributes: TypedArray
    ): Unit = with(binding.progressBar) {
        max = maxValue
        progress = newValue
        progressTintList =
            ColorStateList.valueOf(attributes.getColor(R.styleable.LevelControl_levelTint, 0))
    }

    private fun setupValueText(
        newValue: Int,
        attributes: TypedArray
    ) {
        if (attributes.hasValue(R.styleable.LevelControl_valueFont)) {
            val typeface =
                ResourcesCompat.getFont(context, attributes.getResourceId(R.styleable.LevelControl_valueFont, 0))
            binding.titleText.typeface = typeface
        }
        with(binding.titleText) {
            // Placeholder shown until the first setLevel call replaces it.
            text = EMPTY_VALUE_TEXT
            setTextColor(attributes.getColor(R.styleable.LevelControl_valueTextColor, 0))

        }
    }

    private fun applyAttributes(set: AttributeSet?, defStyleAttr: Int) {
        // Without an AttributeSet nothing is read, so the fields keep their declared defaults,
        // including maxValue DEFAULT_MAX_VALUE.
        set?.let { attrs ->
            val attributes =
                context.obtainStyledAttributes(attrs, R.styleable.LevelControl, defStyleAttr, 0)
            startValue = attributes.getInteger(R.styleable.LevelControl_startValue, DEFAULT_MIN_VALUE)
            setupVariables(attributes)
            setupValueText(startValue, attributes)
            setupValueDescription(attributes)
            setupButton(attributes)
            setupProgressBar(startValue, attributes)
            // The TypedArray must be recycled only after every helper has finished reading from
            // it.
            attributes.recycle()
        }
    }

    private fun updateButtonStates(value: Int) {
        // These are equality checks, not range checks. With max 10, a value of 10 disables the
        // increase button, while any other value, even one past the bounds, leaves it enabled.
        binding.secondButton.isEnabled = value != maxValue
        binding.firstButton.isEnabled = value != minValue
    }

    /**
     * The single rendering path shared by setValue and both button handlers. It does not notify
     * listeners.
     */
    private fun setLevel(value: Int) {
        binding.progressBar.progress = value
        updateButtonStates(value)
        updateValueText(value)
    }

    private fun updateValueText(value: Int) {
        val valueText = levelMapper.formatValue(value)
        // The postfix is appended verbatim, so 5 with postfix % shows 5%.
        binding.titleText.text = "$valueText$valuePostfix"
    }

    private fun setupButton(attributes: TypedArray) {
        // A missing attribute yields null, which is passed straight to both buttons.
        val tint = attributes.getColorStateList(R.styleable.LevelControl_buttonBackgroundTint)
        binding.firstButton.backgroundTintList = tint
        binding.secondButton.backgroundTintList = tint

        val iconsTint = attributes.getColorStateList(R.styleable.LevelControl_buttonImageTint)

        binding.firstButton.imageTintList = iconsTint
        binding.secondButton.imageTintList = iconsTint
    }


    private fun setupValueDescription(attributes: TypedArray) {
        // Each property is applied only when its attribute is present, so otherwise the layout's
        // own styling remains.
        if (attributes.hasValue(R.styleable.LevelControl_valueDescriptionFont)) {
            val typeface = ResourcesCompat.getFont(
                context,
                attributes.getResourceId(R.styleable.LevelControl_valueDescriptionFont, 0)
            )
            binding.valueText.typeface = typeface
        }

        if (attributes.hasValue(R.styleable.LevelControl_valueDescription)) {
            val valueDescription =
                attributes.getString(R.styleable.LevelControl_valueDescription)
            binding.valueText.text = valueDescription
        }

        if (attributes.hasValue(R.styleable.LevelControl_valueDescriptionTextColor)) {
            val valueDescriptionTextColor =
                attributes.getColor(R.styleable.LevelControl_valueDescriptionTextColor, 0)
            binding.valueText.setTextColor(valueDescriptionTextColor)
        }
    }

    private fun setupVariables(attributes: TypedArray) {
        minValue = attributes.getInteger(R.styleable.LevelControl_minValue, DEFAULT_MIN_VALUE)
        maxValue = attributes.getInteger(R.styleable.LevelControl_maxValue, DEFAULT_MAX_VALUE)
        // Absent attributes fall back to the current field values, so the earlier defaults
        // persist.
        valuePostfix = attributes.getString(R.styleable.LevelControl_valuePostfix) ?: valuePostfix
        stepSize = attributes.getInteger(R.styleable.LevelControl_stepSize, stepSize)
    }
}
