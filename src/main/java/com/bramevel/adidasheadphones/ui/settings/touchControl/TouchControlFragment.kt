/*
 * Shows one toggle for touch control and keeps it in step with the view model in both directions.
 * Once the view exists, it sets the action bar title. It then copies the view model's state into
 * the toggle and sends toggle changes back to the view model.
 */
package com.bramevel.adidasheadphones.ui.settings.touchControl

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentTouchControlBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class TouchControlFragment : BaseSettingsFragment() {

  private lateinit var binding: FragmentTouchControlBinding

  /**
   * Scoped to this fragment, so the view model and its BLE subscriptions outlive view recreation
   * until the fragment is finally destroyed.
   */
  private val viewModel: TouchControlViewModel by viewModels()

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
  ): View {
    binding = FragmentTouchControlBinding.inflate(inflater)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireActivity().setActionBarTitle(Sydalio.getStringForView(resources, R.string.settings_touch_control_uc))
    observeViewModel()
    setUpSwitchListener()
  }

  override fun getLayoutResId(): Int {
    return R.id.touchControlFragment
  }

  private fun setUpSwitchListener() {
    binding.toggle.setOnCheckedChangeListener { _, checked ->
      viewModel.setTouchControlEnabled(checked)
    }
  }

  private fun observeViewModel() {
    // Tied to viewLifecycleOwner so updates stop once the view is destroyed and the binding is no
    // longer touched.
    viewModel.connectionStateLiveData.observe(viewLifecycleOwner) { status ->
      binding.toggle.isChecked = status
    }
  }
}
