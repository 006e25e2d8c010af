/*
 * Shows a bottom sheet of solar-charging switches that shares the activity-scoped
 * SolarChargingViewModel with its host. After the view is inflated, onViewCreated wires the close
 * icon, then the switch callbacks that push user changes into the view model, then the observers
 * that push view model state back onto the switches. Each switch therefore acts as both an input
 * and a mirror of the shared state.
 */
package com.bramevel.adidasheadphones.ui.modal

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ModalSolarBinding
import com.bramevel.adidasheadphones.ui.home.viewmodels.SolarChargingViewModel
import com.bramevel.adidasheadphones.ui.utils.setCheckedChangeCallback

class SolarModalFragment : BottomSheetDialogFragment() {
    private lateinit var binding: ModalSolarBinding

    /**
     * Scoped to the activity, so this is the same instance any other fragment gets when it asks at
     * activity scope.
     */
    private val viewModel: SolarChargingViewModel by activityViewModels()

    /**
     * Applies the custom bottom sheet dialog style instead of the default theme.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // binding is lateinit, so it must be assigned here before onViewCreated or any observer
        // touches it.
        binding = ModalSolarBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCloseButton()
        setupControlListeners()
        observeViewModel()
    }

    private fun observeViewModel() {
        // Observers are bound to viewLifecycleOwner, so they stop when the sheet's view is
        // destroyed and never write to a stale binding.
        viewModel.solarState.observe(viewLifecycleOwner) { solarState ->
            binding.modalSecondSwitch.isEnabled = solarState.isNotCharging
            // While charging, the live graph switch is disabled and both titles turn light grey;
            // when not charging, the titles are black and the switch can be used.
            val colorId = if (solarState.isNotCharging) R.color.black else R.color.greyLight
            val color = ContextCompat.getColor(requireContext(), colorId)
            binding.modalThirdTitle.setTextColor(color)
            binding.modalSecondTitle.setTextColor(color)
        }
        viewModel.donutState.observe(viewLifecycleOwner) { donutState ->
            binding.modalSecondSwitch.setChecked(donutState.isSelected)
        }
        // As coded, the hint switch reflects simplified and the simplified switch reflects enabled; the
        // listeners below use the same pairing.
        viewModel.simplified.observe(viewLifecycleOwner) { simplified ->
            binding.modalFirstSwitch.setChecked(simplified)
        }
        viewModel.enabled.observe(viewLifecycleOwner) { enabled ->
            binding.modalThirdSwitch.setChecked(enabled)
        }
    }

    private fun setupControlListeners() {
        binding.modalSecondSwitch.setCheckedChangeCallback { viewModel.setDonutEnabled(it) }
        binding.modalFirstSwitch.setCheckedChangeCallback { viewModel.setSimplifiedMode(it) }
        binding.modalThirdSwitch.setCheckedChangeCallback { viewModel.setSolarEnabled(it) }
    }

    private fun setupCloseButton() {
        // Tapping the header icon closes the sheet.
        binding.modalIcon.setOnClickListener {
            dismiss()
        }
    }
}
