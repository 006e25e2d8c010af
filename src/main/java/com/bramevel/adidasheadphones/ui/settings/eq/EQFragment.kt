/*
 * Shows a five-band equalizer screen: a preset picker above bass, low, mid, upper and treble bars
 * whose levels come from EQViewModel. onCreateView inflates the binding that every other method
 * reads, so it must run first; onViewCreated then disables the bars, sets labels and starts
 * observing. View-model levels are animated onto the bars and preset names fill the picker, while
 * user drags relabel a band, switch to a custom preset and, when the drag ends, send all five
 * levels back.
 */
package com.bramevel.adidasheadphones.ui.settings.eq

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.transition.TransitionManager

import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.EqLoadingBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.eq.viewmodels.EQViewModel
import com.bramevel.adidasheadphones.ui.utils.animation.EQSoundBarAnimation
import com.bramevel.adidasheadphones.ui.views.EQSoundBar
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class EQFragment : BaseSettingsFragment() {

    /**
     * Set in onCreateView and read by every other method; as lateinit, any access before inflation
     * throws.
     */
    private lateinit var binding: EqLoadingBinding

    private val viewModel: EQViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.container.loadLayoutDescription(R.xml.eq_states)
        // Bars start disabled and become editable only once a device state event arrives carrying
        // false.
        setBandsEnabled(false)
        // Title, labels and observers are set up only while attached to an activity; the cast
        // throws if the host is not an AppCompatActivity.
        activity?.let {
            (it as AppCompatActivity).setActionBarTitle(Sydalio.getStringForView(resources, R.string.appwide_equalizer_uc))
            applyBandLabels()
            observeViewModel()
        }
    }

    private fun applyBandLabels() {
        Sydalio.setTextValue(binding.eqBassBar.eqHeader, Sydalio.getStringForView(resources, R.string.sound_profile_bass))
        Sydalio.setTextValue(binding.eqLowBar.eqHeader, Sydalio.getStringForView(resources, R.string.sound_profile_low))
        Sydalio.setTextValue(binding.eqMidBar.eqHeader, Sydalio.getStringForView(resources, R.string.sound_profile_mid))
        Sydalio.setTextValue(binding.eqUpperBar.eqHeader, Sydalio.getStringForView(resources, R.string.sound_profile_upper))
        Sydalio.setTextValue(binding.eqTrebleBar.eqHeader, Sydalio.getStringForView(resources, R.string.sound_profile_treble))
    }

    private fun setBandsEnabled(enabled: Boolean) =
        listOf(
            binding.eqBassBar,
            binding.eqLowBar,
            binding.eqMidBar,
            binding.eqUpperBar,
            binding.eqTrebleBar
        ).forEach { eqBar ->
            eqBar.eqValue.apply {
                isEnabled = enabled
                isClickable = enabled
            }
        }

    private fun observeViewModel() {
        viewModel.apply {
            // Observers are tied to viewLifecycleOwner, so they stop with the view rather than the
            // fragment and never touch a binding whose view is gone.
            presetNames.observe(viewLifecycleOwner) { bindPresets(it) }
            eqValues.observe(viewLifecycleOwner) { viewConfig -> applyViewConfig(viewConfig) }
            selectedPreset.observe(viewLifecycleOwner) { binding.presetPicker.setValue(it) }
            deviceState.observe(viewLifecycleOwner) { state ->
                state.getContentIfNotHandled()?.let {
                    TransitionManager.beginDelayedTransition(binding.container)
                    binding.container.setState(R.id.eqLoaded, 0, 0)
                    setBandsEnabled(!it)
                }
            }
        }
    }

    private fun applyViewConfig(viewConfig: EQViewModel.EQViewConfig) {
        binding.apply {
            eqBassBar.eqValue.animateBar(viewConfig.bass)
            eqLowBar.eqValue.animateBar(viewConfig.low)
            eqMidBar.eqValue.animateBar(viewConfig.mid)
            eqUpperBar.eqValue.animateBar(viewConfig.upper)
            eqTrebleBar.eqValue.animateBar(viewConfig.treble)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EqLoadingBinding.inflateView(inflater)
        return binding.root
    }

    /**
     * Runs each time preset names arrive, rebinding the picker and bar listeners and resetting the
     * picker range to the new list.
     */
    private fun bindPresets(presets: Array<String>) {
        binding.presetPicker.apply {
            setOnScrollListener { _, scrollState ->
                viewModel.onScrollStateChanged(scrollState)
            }
            setOnValueChangedListener { _, _, newVal ->
                viewModel.onPresetChanged(index = newVal)
            }
            displayedValues = presets
            minValue = 0
            // The range holds exactly one index per name, and that index is what onPresetChanged
            // receives; with three names the picker spans 0 to 2.
            maxValue = displayedValues.size - 1
            // Keeps the picker's inner text field from taking focus, so presets are chosen by
            // scrolling, not typing.
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        }
        bindBarListener(binding.eqBassBar.eqValue, binding.eqBassBar.eqTextValue)
        bindBarListener(binding.eqLowBar.eqValue, binding.eqLowBar.eqTextValue)
        bindBarListener(binding.eqMidBar.eqValue, binding.eqMidBar.eqTextValue)
        bindBarListener(binding.eqUpperBar.eqValue, binding.eqUpperBar.eqTextValue)
        bindBarListener(binding.eqTrebleBar.eqValue, binding.eqTrebleBar.eqTextValue)
    }

    private fun bindBarListener(eqBar: EQSoundBar, eqText: TextView) {
        eqBar.setOnBoxedPointsChangeListener(object : EQSoundBar.OnBoxedPointsChangeListener {
            var editing: Boolean = false

            override fun onBoxedPointsChanged(soundBar: EQSoundBar, value: Int) {
                // Only changes reported between onStartTrackingTouch and onStopTrackingTouch pass editing as
                // true and so switch to the custom preset; other changes just relabel.
                eqText.updateBandLabel(value, editing)
            }

            override fun onStartTrackingTouch(bar: EQSoundBar) {
                editing = true
            }

            override fun onStopTrackingTouch(bar: EQSoundBar) {
                editing = false
                // Sends all five current levels, not only this bar's, whenever one bar's drag
                // ends.
                viewModel.onUserEqChanged(viewConfig)
            }
        })
    }

    private fun TextView.updateBandLabel(value: Int, isEditing: Boolean) {
        // Shows the bar value in steps of ten, shifted down by five, with "+" from zero upwards
        val percentageIndex = value / 10
        val outOf10 = if (percentageIndex < 5) "" else "+"
        val correspondingBarPosition = "${outOf10}${percentageIndex.minus(5)}"

        Sydalio.setTextValue(this, correspondingBarPosition)

        if (isEditing) {
            viewModel.setCustomPreset()
        }
    }

    /**
     * Builds a fresh snapshot on every read, taking the bars in bass-to-treble order.
     */
    private val viewConfig: EQViewModel.EQViewConfig
        get() = EQViewModel.EQViewConfig(
            binding.eqBassBar.eqValue.value,
            binding.eqLowBar.eqValue.value,
            binding.eqMidBar.eqValue.value,
            binding.eqUpperBar.eqValue.value,
            binding.eqTrebleBar.eqValue.value
        )

    /**
     * Starts an EQSoundBarAnimation on this bar toward value, lasting ANIMATION_DURATION_MS, which
     * is 300 ms.
     */
    private fun EQSoundBar.animateBar(value: Int) =
        startAnimation(
            EQSoundBarAnimation(
                this,
                value.toFloat()
            ).apply { duration = EQConstants.ANIMATION_DURATION_MS })

    /**
     * Returns this screen's navigation destination id to BaseSettingsFragment.
     */
    override fun getLayoutResId(): Int = R.id.EQFragment
}
