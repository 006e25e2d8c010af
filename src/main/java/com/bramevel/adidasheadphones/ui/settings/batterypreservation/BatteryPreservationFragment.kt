/*
 * Runs the battery preservation settings screen. It binds the layout to
 * BatteryPreservationViewModel and observes its EcoChargingConfig state. Each config is turned
 * into a preset by BatteryPreservationMapper, which then drives the circle, the slider and the
 * three feature rows. Slider level changes go back to the view model's setChargeLimit. The binding
 * is only valid between onCreateView and onDestroyView, because currentBinding throws outside that
 * window.
 */
package com.bramevel.adidasheadphones.ui.settings.batterypreservation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentBatteryPreservationBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.EcoChargingConfig
import com.bramevel.uicomponents.batterypreservation.BatteryPreservationType

class BatteryPreservationFragment : BaseSettingsFragment() {
  private val viewModelDelegate: BatteryPreservationViewModel by viewModels()
  private val viewModel: BatteryPreservationViewModel
    get() = viewModelDelegate
  private val infoDialog: BatteryHealthInfoDialog = BatteryHealthInfoDialog()
  /**
   * Set in onCreateView and cleared in onDestroyView, so the view is not held after it is
   * destroyed.
   */
  private var binding: FragmentBatteryPreservationBinding? = null
  /**
   * Throws if read before onCreateView or after onDestroyView, so only view-lifecycle code may use
   * it.
   */
  private val currentBinding: FragmentBatteryPreservationBinding
    get() = binding!!

  override fun getLayoutResId(): Int = R.id.batteryPreservationFragment

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = FragmentBatteryPreservationBinding.inflate(inflater)
    // Gives layout expressions access to the view model.
    currentBinding.viewModel = viewModel
    currentBinding.lifecycleOwner = viewLifecycleOwner
    return binding!!.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireActivity().setActionBarTitle(
      Sydalio.getStringForView(resources, R.string.battery_preservation_navigation_title_uc)
    )
    setHasOptionsMenu(true)
    observeState()
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    inflater.inflate(R.menu.battery_preservation_menu, menu)
    Sydalio.prepareMenu(inflater, R.menu.battery_preservation_menu, menu)
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == R.id.battery_preservation_info) {
      // The same dialog instance is reused on every tap, and returning true marks the menu
      // selection as handled.
      if (!infoDialog.isAdded) {
        infoDialog.showNow(childFragmentManager, BatteryHealthInfoDialog.DIALOG_TAG)
      }
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  override fun onDestroyView() {
    binding = null
    super.onDestroyView()
  }

  private fun observeState() {
    viewModel.state.observe(viewLifecycleOwner) { config ->
      applyState(config)
    }
    currentBinding.batteryPreservationSlider.valueLevel.observe(viewLifecycleOwner) { limit ->
      applyChargeLimit(limit)
    }
    // The slider starts disabled, and applyState enables it once the first config is delivered.
    currentBinding.batteryPreservationSlider.setSliderEnabled(false)
  }

  private fun applyState(config: EcoChargingConfig) {
    // A config with no extended part, or with an unmatched combination, maps to NONE.
    val preservationType = BatteryPreservationMapper.fromConfig(config)
    currentBinding.batteryPreservationCircle.also {
      it.preservationState = preservationType
      it.animatePercentage()
    }
    currentBinding.batteryPreservationSlider.also {
      it.setSliderEnabled(true)
      it.setLevel(preservationType.level)
    }
    // Only the MAX preset sets temperature limits, so only MAX gets a check here.
    currentBinding.temperatureLimit.icon.setImageResource(
      if (preservationType == BatteryPreservationType.MAX) R.drawable.ic_check else R.drawable.ic_close_light
    )
    // Every preset except NONE lowers the charge limit, so all others get a check.
    currentBinding.maxChargeLimit.icon.setImageResource(
      if (preservationType == BatteryPreservationType.NONE) R.drawable.ic_close_light else R.drawable.ic_check
    )
    currentBinding.chargingSpeed.also {
      it.icon.isVisible = false
      it.titleView.isVisible = true
      // NONE and STANDARD leave chargeRate at MODE_OFF and show the fast text, while MEDIUM and
      // MAX show the default text.
      Sydalio.setTextValue(
        it.titleView,
        resources.getText(
          if (preservationType == BatteryPreservationType.NONE || preservationType == BatteryPreservationType.STANDARD)
            R.string.battery_preservation_charging_speed_fast
          else
            R.string.battery_preservation_charging_speed_default
        )
      )
      it.divider.isVisible = false
    }
  }

  private fun applyChargeLimit(limit: Int) {
    // The view model ignores levels that map to no preset and does nothing until a config has
    // arrived.
    viewModel.setChargeLimit(limit)
  }
}
