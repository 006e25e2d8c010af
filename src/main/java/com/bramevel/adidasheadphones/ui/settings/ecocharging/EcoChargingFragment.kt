/*
 * Shows one switch for the eco charging setting and keeps it in step with EcoChargingViewModel.
 * onCreateView inflates the binding. onViewCreated then sets the title, starts observing the view
 * model's LiveData so device state reaches the switch, and attaches the listener that sends the
 * user's choice back to the view model.
 */
package com.bramevel.adidasheadphones.ui.settings.ecocharging

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.viewModels
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.EcoChargingBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.ecocharging.viewmodels.EcoChargingViewModel
import com.bramevel.adidasheadphones.utils.setActionBarTitle

@StabilityInferred(parameters = 0)
class EcoChargingFragment : BaseSettingsFragment() {
    /**
     * Assigned in onCreateView, and every other method here reads it, so none of them may run
     * before the view exists.
     */
    private lateinit var binding: EcoChargingBinding

    override fun getLayoutResId(): Int = R.id.ecoChargingFragment

    /**
     * Scoped to this fragment by viewModels(), so the same instance survives configuration changes
     * and is cleared with the fragment.
     */
    private val viewModel: EcoChargingViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setActionBarTitle(Sydalio.getStringForView(resources, R.string.settings_eco_charging_uc))

        observeViewModel()
        bindSwitchListener()
    }

    private fun bindSwitchListener() {
        binding.ecoChargingToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            onSwitchChanged(buttonView, isChecked)
        }
    }

    private fun onSwitchChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        viewModel.setEcoChargingEnabled(isChecked)
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and never reach
        // a binding from an earlier view.
        viewModel.getEcoChargingEnabled().observe(viewLifecycleOwner) { isChecked ->
            updateSwitch(isChecked)
        }
    }

    private fun updateSwitch(isChecked: Boolean) {
        binding.ecoChargingToggle.setOnCheckedChangeListener(null)
        binding.ecoChargingToggle.isChecked = isChecked
        bindSwitchListener()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = EcoChargingBinding.inflate(inflater)

        return binding.root
    }
}
