/*
 * Shows and edits a connected headphone's interaction-sound settings through an
 * InteractionSoundsViewModel. The view model's settings LiveData flows into the switch and
 * toggles, and each user change flows back through a checked-change listener to a view model
 * setter. A second LiveData picks which layout is visible: one master switch, or separate
 * per-sound toggles. Setting isChecked from incoming data also fires those listeners, so the view
 * model must ignore a value equal to the one it already holds.
 */
package com.bramevel.adidasheadphones.ui.settings.interactionsounds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.fragment.app.viewModels
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.InteractionSoundsBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.UISoundsData

class InteractionSoundsFragment : BaseSettingsFragment() {

    /**
     * Assigned in onCreateView, so it exists before onViewCreated and the observers that read it
     * run.
     */
    private lateinit var binding: InteractionSoundsBinding
    private val viewModel by viewModels<InteractionSoundsViewModel>()

    /**
     * Each handler passes only the new checked state on; the unused button parameter is needed so
     * the function reference fits CompoundButton's listener signature.
     */
    private fun onMasterToggled(
        button: CompoundButton,
        isChecked: Boolean,
    ) = viewModel.setMasterEnabled(isChecked)

    private fun onVolumeToggled(
        button: CompoundButton,
        isChecked: Boolean,
    ) = viewModel.setVolumeEnabled(isChecked)

    private fun onTouchToggled(
        button: CompoundButton,
        isChecked: Boolean,
    ) = viewModel.setTouchEnabled(isChecked)

    private fun onPromptToggled(
        button: CompoundButton,
        isChecked: Boolean,
    ) = viewModel.setPromptEnabled(isChecked)

    /**
     * Bound to viewLifecycleOwner, so delivery stops when the view is destroyed and restarts with
     * the latest value on a new view.
     */
    private fun observeViewModel() = with(viewModel) {
        settings.observe(
            viewLifecycleOwner,
            ::applySettingsToViews,
        )

        multiToggleSupport.observe(
            viewLifecycleOwner,
            ::applyMultiToggleVisibility,
        )
    }

    /**
     * Each isChecked write fires the listener bound below, echoing the value back to the view
     * model, whose equality check drops it.
     */
    private fun applySettingsToViews(settings: UISoundsData) = with(binding) {
        soundsSwitch.interactionSoundToggle.isChecked = settings.uiSounds
        soundsToggle.apply {
            touchControlSoundToggle.isChecked = settings.touchControl
            noiseControlSoundToggle.isChecked = settings.anc
            earDetectionSoundToggle.isChecked = settings.wearDetect
        }
    }

    /**
     * The two layouts always exclude each other: true shows the per-sound toggles and hides the
     * master switch; false does the reverse.
     */
    private fun applyMultiToggleVisibility(isVisible: Boolean) = with(binding) {
        soundsToggle.root.visibility = when (isVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        }

        soundsSwitch.root.visibility = when (isVisible) {
            true -> View.GONE
            false -> View.VISIBLE
        }
    }

    private fun bindToggleListeners() = with(binding) {
        soundsSwitch.interactionSoundToggle.setOnCheckedChangeListener(::onMasterToggled)

        soundsToggle.apply {
            // Each toggle writes the same field applySettingsToViews reads into it:
            // touchControlSoundToggle to touchControl, noiseControlSoundToggle to anc,
            // earDetectionSoundToggle to wearDetect.
            touchControlSoundToggle.setOnCheckedChangeListener(::onVolumeToggled)
            noiseControlSoundToggle.setOnCheckedChangeListener(::onTouchToggled)
            earDetectionSoundToggle.setOnCheckedChangeListener(::onPromptToggled)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setActionBarTitle(
            resources.getString(R.string.settings_interaction_sounds_uc)
        )

        observeViewModel()
        bindToggleListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without the container, so the binding's root is returned as the fragment's
        // view.
        binding = InteractionSoundsBinding.inflate(inflater)
        return binding.root
    }

    override fun getLayoutResId(): Int = R.id.interactionSoundsFragment
}
