/*
 * Drives a five-band equalizer screen with a preset picker, moving values between the screen and
 * EQSettingsViewModel. onCreateView inflates the binding, then onViewCreated loads the
 * motion-layout states, disables the bars, sets the title and labels, and subscribes to the view
 * model. Preset labels fill the picker and attach a listener to each bar. Incoming EQData animates
 * the bars. When a drag on any bar ends, all five bar values are read back and sent to the view
 * model.
 */
package com.bramevel.adidasheadphones.ui.settings.eqsettings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.transition.TransitionManager
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.EqLoadingBinding
import com.bramevel.adidasheadphones.model.ble.settings.EQData
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.eqsettings.viewmodels.EQSettingsViewModel
import com.bramevel.adidasheadphones.ui.utils.animation.EQSoundBarAnimation
import com.bramevel.adidasheadphones.ui.views.EQSoundBar
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class EQSettingsFragment : BaseSettingsFragment() {

    private val viewModel: EQSettingsViewModel by viewModels()

    private lateinit var binding: EqLoadingBinding

    override fun getLayoutResId() = R.id.EQSettingsFragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registers the constraint states from eq_states, so the later setState to eqLoaded has a
        // target.
        binding.container.loadLayoutDescription(R.xml.eq_states)
        // Bars stay locked until extendedEqEvent delivers a value.
        setBarsEnabled(false)

        // With no attached activity, the title, labels and observers are all skipped. The cast
        // throws if the host is not an AppCompatActivity.
        activity?.let {
            val value = resources.getString(R.string.appwide_equalizer_uc)

            (it as AppCompatActivity).setActionBarTitle(value)

            applyBarLabels()

            observeViewModel()
        }
    }

    /**
     * Runs on every presetLabels emission, so it also attaches the bar listeners each time.
     */
    private fun setupPresets(presets: Array<String>) {
        with(binding.presetPicker) {

            setOnScrollListener { _, scrollState ->
                viewModel.onScrollStateChanged(scrollState)
            }

            setOnValueChangedListener { _, oldVal, newVal ->
                viewModel.onPresetChanged(newVal)
            }

            // Displayed values are set before maxValue is raised, because NumberPicker rejects a
            // displayed-values array shorter than its current range.
            displayedValues = presets
            minValue = 0
            maxValue = displayedValues.size - 1
            // Keeps the picker's inner text field from taking focus, so no keyboard opens for it.
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        }

        val bassBar = binding.eqBassBar.eqValue

        val bassText = binding.eqBassBar.eqTextValue

        bindBar(bassBar, bassText)

        val lowBar = binding.eqLowBar.eqValue

        val lowText = binding.eqLowBar.eqTextValue

        bindBar(lowBar, lowText)

        val midBar = binding.eqMidBar.eqValue

        val midText = binding.eqMidBar.eqTextValue

        bindBar(midBar, midText)

        val upperBar = binding.eqUpperBar.eqValue

        val upperText = binding.eqUpperBar.eqTextValue

        bindBar(upperBar, upperText)

        val trebleBar = binding.eqTrebleBar.eqValue

        val trebleText = binding.eqTrebleBar.eqTextValue

        bindBar(trebleBar, trebleText)
    }

    private fun bindBar(bar: EQSoundBar, textView: TextView) {
        // The tracking flag is true only between the start and end of a touch. Changes made while
        // no touch is in progress only update the label and do not notify the view model.
        bar.setOnBoxedPointsChangeListener(object : EQSoundBar.OnBoxedPointsChangeListener {
            private var tracking: Boolean = false

            override fun onStopTrackingTouch(bar: EQSoundBar) {
                tracking = false

                // Sends all five bars, not just the one that moved, so the view model always gets
                // a complete EQData.
                viewModel.onEqValuesChanged(buildEqData())
            }

            override fun onBoxedPointsChanged(soundBar: EQSoundBar, value: Int) {
                showValue(textView, value, tracking)
            }

            override fun onStartTrackingTouch(bar: EQSoundBar) {
                tracking = true
            }
        })
    }

    private fun applyBarLabels() {
        resources.getString(R.string.sound_profile_bass).let {
            binding.eqBassBar.eqHeader.text = it
        }

        resources.getString(R.string.sound_profile_low).let {
            binding.eqLowBar.eqHeader.text = it
        }

        resources.getString(R.string.sound_profile_mid).let {
            binding.eqMidBar.eqHeader.text = it
        }

        resources.getString(R.string.sound_profile_upper).let {
            binding.eqUpperBar.eqHeader.text = it
        }

        resources.getString(R.string.sound_profile_treble).let {
            binding.eqTrebleBar.eqHeader.text = it
        }
    }

    private fun observeViewModel() {
        viewModel.presetLabels.observe(viewLifecycleOwner) { presets ->
            setupPresets(presets)
        }

        viewModel.eqData.observe(viewLifecycleOwner) { data ->
            applyEqData(data)
        }

        // NumberPicker.setValue does not call the value-changed listener, so this does not loop
        // back into onPresetChanged.
        viewModel.presetIndex.observe(viewLifecycleOwner) { value ->
            binding.presetPicker.value = value
        }

        viewModel.extendedEqEvent.observe(viewLifecycleOwner) { state ->
            state.getContentIfNotHandled()?.let { booleanValue ->
                TransitionManager.beginDelayedTransition(binding.container)
                binding.container.setState(R.id.eqLoaded, 0, 0)
                setBarsEnabled(booleanValue.not())
            }
        }
    }

    private fun animateBar(bar: EQSoundBar, value: Int) {
        val animation = EQSoundBarAnimation(bar, value.toFloat())
        // Each bar eases to its new value over 300 ms.
        animation.duration = 300
        bar.startAnimation(animation)
    }

    private fun applyEqData(data: EQData) {
        with(binding) {
            animateBar(eqBassBar.eqValue, data.bass)
            animateBar(eqLowBar.eqValue, data.low)
            animateBar(eqMidBar.eqValue, data.mid)
            animateBar(eqUpperBar.eqValue, data.upper)
            animateBar(eqTrebleBar.eqValue, data.high)
        }
    }

    private fun setBarsEnabled(enabled: Boolean) {
        with(binding) {
            arrayListOf(eqBassBar, eqLowBar, eqMidBar, eqUpperBar, eqTrebleBar)
                .forEach {
                    it.eqValue.isEnabled = enabled
                    it.eqValue.isClickable = enabled
                }
        }
    }

    /**
     * Reads the bars in band order, bass through treble.
     */
    private fun buildEqData() = EQData(
        intArrayOf(
            binding.eqBassBar.eqValue.value,
            binding.eqLowBar.eqValue.value,
            binding.eqMidBar.eqValue.value,
            binding.eqUpperBar.eqValue.value,
            binding.eqTrebleBar.eqValue.value
        )
    )

    // Turns a bar value into a signed gain label centred on 5 steps of 10.
    private fun formatGain(value: Int): String {
        // Integer division drops the last digit. For 73, 73 / 10 = 7 gives "+" and 7 − 5 = 2, so
        // the label is "+2". For 50 the label is "+0". For 42 the label is "-1", where the minus
        // comes from the number itself.
        val sign = if (value / 10 >= 5) "+" else ""

        return "$sign${(value / 10) - 5}"
    }

    private fun showValue(view: TextView, value: Int, isTracking: Boolean) {
        view.text = formatGain(value)

        if (isTracking) {
            viewModel.onEqValueChanging()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Every other method reads binding, so it must be assigned here. The fragment lifecycle
        // calls onCreateView before onViewCreated.
        binding = EqLoadingBinding.inflateView(inflater)

        return binding.root
    }
}
