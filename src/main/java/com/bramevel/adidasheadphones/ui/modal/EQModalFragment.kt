/*
 * Lets the user pick an EQ preset in a bottom sheet whose container starts in a loading state. The
 * presetNames data fills a disabled NumberPicker, and the first selectedPreset value switches the
 * container to the eqModalLoaded state and enables the picker. Scroll and value changes from the
 * picker go to a view model scoped to this fragment. Closing the sheet by any route calls
 * onScrollFinished on that view model. Tapping the text item starts settings instead.
 */
package com.bramevel.adidasheadphones.ui.modal

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentModalEqLoadingBinding
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.bramevel.adidasheadphones.ui.settings.eq.viewmodels.EQViewModel

class EQModalFragment : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentModalEqLoadingBinding

    /**
     * viewModels scopes this to the fragment, so each new sheet gets its own instance rather than
     * sharing one with the activity.
     */
    private val viewModel: EQViewModel by viewModels()

    private fun bindDismissClick() {
        binding.imageView.setOnClickListener { dismiss() }
    }

    private fun bindSettingsClick() {
        binding.firstText.setOnClickListener {
            // Does nothing when detached from an activity; otherwise the sheet closes and the open
            // is tracked before settings starts.
            activity?.let {
                dismiss()
                viewModel.trackEqOpened()
                startActivity(SettingsActivity.createIntent(it, 2))
            }
        }
    }

    /**
     * The picker stays disabled here, and only selectedPreset enables it, so names alone never
     * make it usable.
     */
    private fun setPresets(presets: Array<String>) {
        binding.numberPicker.isEnabled = false
        binding.numberPicker.displayedValues = presets
        binding.numberPicker.minValue = 0
        // The range follows the names: four presets give values 0 to 3.
        binding.numberPicker.maxValue = binding.numberPicker.displayedValues.size - 1
        // Blocking descendant focus keeps the picker's inner edit field from taking focus or
        // opening a keyboard.
        binding.numberPicker.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        binding.numberPicker.setOnScrollListener { _, scrollState ->
            viewModel.onScrollStateChanged(scrollState)
        }
        binding.numberPicker.setOnValueChangedListener { _, _, newVal ->
            viewModel.onPresetChanged(newVal)
        }
        binding.numberPicker.setOnClickListener { dismiss() }
    }

    private fun observeViewModel() {
        viewModel.presetNames.observe(viewLifecycleOwner) {
            setPresets(it)
        }

        viewModel.selectedPreset.observe(viewLifecycleOwner) {
            // isEnabled doubles as the "already loaded" flag, so the transition runs only on the
            // first selection and later values just move the picker.
            if (!binding.numberPicker.isEnabled) {
                TransitionManager.beginDelayedTransition(binding.container)
                binding.container.setState(R.id.eqModalLoaded, 0, 0)
                binding.numberPicker.isEnabled = true
            }
            binding.numberPicker.value = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The state description is loaded before observers start, so the eqModalLoaded state
        // exists when the first selection arrives.
        binding.container.loadLayoutDescription(R.xml.eq_modal_states)
        bindSettingsClick()
        bindDismissClick()
        observeViewModel()
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragmentModalEqLoadingBinding.inflate(inflater)
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal path, including while the picker is still scrolling.
        viewModel.onScrollFinished()
    }
}
