/*
 * Shows the EQ presets in a bottom sheet whose picker starts disabled in a loading state and moves
 * to a loaded state once the view model reports a preset index. onViewCreated loads the
 * container's states, binds the close image and the settings text, then observes presetLabels and
 * presetIndex. The labels set up the picker, and the index enables it and selects a value.
 * Scrolling and value changes are forwarded to the view model, and every way of closing the sheet
 * ends in onDismiss, which commits the pending preset.
 */
package com.bramevel.adidasheadphones.ui.modal

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.fragment.app.viewModels
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentModalEqLoadingBinding
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.bramevel.adidasheadphones.ui.settings.eqsettings.viewmodels.EQSettingsViewModel

class EQSettingsModalFragment : BottomSheetDialogFragment() {

    /**
     * Scoped to this fragment, so the view model lives only as long as the sheet and isn't shared
     * with the host activity.
     */
    private val viewModel: EQSettingsViewModel by viewModels()

    private fun bindDismissListener() {
        binding.imageView.setOnClickListener { this.onDismissClicked(it) }
    }

    private fun onDismissClicked(view: View) {
        this.dismiss()
    }

    private fun bindSettingsListener() {
        binding.firstText.setOnClickListener { this.onSettingsClicked(it) }
    }

    private fun onSettingsClicked(view: View) {
        // The activity is read before dismiss, and a detached fragment returns here without
        // dismissing or tracking anything.
        val activity = this.activity ?: return
        this.dismiss()

        viewModel.trackEqOpened()

        val intent = SettingsActivity.createIntent(activity, 6)
        this.startActivity(intent)
    }

    /**
     * Assigned in onCreateView, and every listener and observer reads it after that; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentModalEqLoadingBinding

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentModalEqLoadingBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Each new label array disables the picker again, so the next presetIndex emission replays the
     * loaded transition. Four labels give the range 0..3.
     */
    private fun setupPresetPicker(presets: Array<String>) {
        binding.numberPicker.apply {
            isEnabled = false
            displayedValues = presets
            minValue = 0
            maxValue = displayedValues.lastIndex
            // Blocking descendant focus stops the picker's text field from taking focus, so values
            // change only by scrolling.
            descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
            setOnScrollListener(this@EQSettingsModalFragment::onPickerScrolled)
            setOnValueChangedListener(this@EQSettingsModalFragment::onPickerValueChanged)
            // Clicking the picker closes the sheet, and onDismiss then commits whatever preset was
            // selected.
            setOnClickListener(this@EQSettingsModalFragment::onPickerClicked)
        }
    }

    private fun onPickerScrolled(picker: NumberPicker, scrollState: Int) {
        viewModel.onScrollStateChanged(scrollState)
    }

    private fun onPickerValueChanged(picker: NumberPicker, oldValue: Int, newValue: Int) {
        viewModel.onPresetChanged(newValue)
    }

    private fun onPickerClicked(view: View) {
        this.dismiss()
    }

    private fun observeViewModel() {
        viewModel.presetLabels.observe(viewLifecycleOwner, this::onPresetsChanged)
        viewModel.presetIndex.observe(viewLifecycleOwner, this::onPickerValueLoaded)
    }

    private fun onPresetsChanged(presets: Array<String>) {
        setupPresetPicker(presets)
    }

    private fun onPickerValueLoaded(value: Int) {
        // The picker stays disabled until the first value arrives; then the loaded state is shown
        if (binding.numberPicker.isEnabled.not()) {
            TransitionManager.beginDelayedTransition(binding.container)
            binding.container.setState(R.id.eqModalLoaded, 0, 0)
            binding.numberPicker.isEnabled = true
        }
        // Runs on every emission, so later index updates move the picker without repeating the
        // transition.
        binding.numberPicker.value = value
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The state description is loaded before observing, so the transition in
        // onPickerValueLoaded has its target state.
        binding.container.loadLayoutDescription(R.xml.eq_modal_states)
        bindSettingsListener()
        bindDismissListener()
        observeViewModel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Reached from the close image, the settings text, a picker click or a swipe, so the
        // selection is committed on every exit.
        viewModel.commitPendingPreset()
    }
}
