/*
 * Shows the noise-control settings screen and keeps it in two-way sync with NoiseControlViewModel.
 * onCreateView inflates the binding, onViewCreated sets the action bar title and wires the
 * observers, and onDestroyView drops the binding, so the binding is valid only between those
 * callbacks. The view model's LiveData drives slider visibility, slider levels, the description
 * and the slider maximum. Each slider's own valueLevel stream feeds the user's changes back into
 * the view model.
 */
package com.bramevel.adidasheadphones.ui.settings.noiseControl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentNoiseControlBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class NoiseControlSettingsFragment : BaseSettingsFragment() {

    /**
     * Held only while the view exists; it is cleared in onDestroyView so no view references
     * outlive the view.
     */
    private var binding: FragmentNoiseControlBinding? = null

    /**
     * Scoped to the activity, so any fragment of that activity that asks for it gets the same
     * instance, and it survives this fragment's view being recreated. The factory builds it from
     * the application.
     */
    private val noiseControlViewModel : NoiseControlViewModel by activityViewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>) = NoiseControlViewModel(requireActivity().application) as T
        }
    }

    /**
     * Throws if called before onCreateView or after onDestroyView.
     */
    private fun getBinding() = binding!!
    private fun getViewModel() = noiseControlViewModel

    /**
     * Must run after the binding exists. Every observer uses viewLifecycleOwner, so all of them
     * stop when the view is destroyed. State flows from the view model to the views, and user
     * input flows from the sliders back to the view model.
     */
    private fun observeViewModel() {
        val binding = getBinding()
        getViewModel().ancEnabled.observe(viewLifecycleOwner) { ancEnabled ->
            binding.setAncVisibility(ancEnabled)
        }
        getViewModel().awarenessEnabled.observe(viewLifecycleOwner) { awarenessEnabled ->
            binding.setAwarenessVisibility(awarenessEnabled)
        }
        getViewModel().ancLevel.observe(viewLifecycleOwner) { ancLevel ->
            binding.setAncLevel(ancLevel)
        }
        getViewModel().awarenessLevel.observe(viewLifecycleOwner) { awarenessLevel ->
            binding.setAwarenessLevel(awarenessLevel)
        }
        getViewModel().description.observe(viewLifecycleOwner) { descriptionText ->
            binding.setNoiseControlDescription(descriptionText)
        }

        // A user's slider move is pushed to the view model, which stores the step and sends the
        // converted level to the device.
        binding.leftLevelControl.valueLevel.observe(viewLifecycleOwner) {level->
            getViewModel().setAncLevel(level)
        }

        binding.rightLevelControl.valueLevel.observe(viewLifecycleOwner) {level->
            getViewModel().setAwarenessLevel(level)
        }

        // When supported is true the sliders get a maximum of 3, otherwise 10. The view model's
        // step-to-level conversion reads the same flag.
        getViewModel().supported.observe(viewLifecycleOwner) {isSupported->
            updateMaxLevels(if (isSupported) SUPPORTED_MAX_LEVEL else DEFAULT_MAX_LEVEL)
        }
    }

    /**
     * Uses GONE rather than INVISIBLE so a hidden slider takes no layout space.
     */
    private fun FragmentNoiseControlBinding.setAncVisibility(visible: Boolean) {
        setVisibilityAnimated(leftLevelControl, if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        })
    }

    private fun FragmentNoiseControlBinding.setAwarenessVisibility(visible: Boolean) {
        setVisibilityAnimated(rightLevelControl, if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        })
    }

    private fun FragmentNoiseControlBinding.setAncLevel(level: Int) {
        leftLevelControl.setLevel(level)
    }

    private fun FragmentNoiseControlBinding.setAwarenessLevel(level: Int) {
        rightLevelControl.setLevel(level)
    }

    /**
     * Makes the description visible on every update, even when the view model sends an empty
     * string.
     */
    private fun FragmentNoiseControlBinding.setNoiseControlDescription(description: String?) {
        setVisibilityAnimated(levelTitle, View.VISIBLE)
        Sydalio.setTextValue(levelTitle, description)
    }

    private fun updateMaxLevels(level : Int) {
        getBinding().leftLevelControl.maxValue = level
        getBinding().rightLevelControl.maxValue = level
    }

    /**
     * observeViewModel depends on the binding created in onCreateView, so it must not run before
     * that.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as AppCompatActivity).setActionBarTitle(Sydalio.getStringForView(resources, R.string.noise_control_setting_uc))

        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentNoiseControlBinding.inflate(inflater)
        return getBinding().root
    }

    override fun getLayoutResId(): Int {
        return R.id.noiseControlSettingsFragment
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    companion object {
        /**
         * The slider maximum when supported is not true. Steps then map to device levels by a
         * factor of ten, so step 3 becomes level 30.
         */
        const val DEFAULT_MAX_LEVEL = 10
        const val SUPPORTED_MAX_LEVEL = 3
    }
}
