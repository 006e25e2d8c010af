/*
 * Lists the available headphones so the user can pick one for help, and sends the pick to the
 * settings view model as a DeviceSelected action. It inherits the parent's title handling,
 * connectivity snackbar and refresh observer, but supplies its own binding and setupUi.
 */
package com.bramevel.adidasheadphones.ui.settings.help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentHelpDeviceSelectionSettingsBinding
import com.bramevel.adidasheadphones.model.common.AdidasHeadphones
import com.bramevel.adidasheadphones.ui.settings.adapters.HeadphonesListAdapter

@StabilityInferred(parameters = 0)
class DeviceSelectionFragment : HelpMainFragment() {

    override fun getLayoutResId(): Int = R.id.helpDeviceSelectionSettingsFragment

    private lateinit var binding: FragmentHelpDeviceSelectionSettingsBinding

    override val titleId: Int
        get() = R.string.help_select_device_title_uc

    private fun handleDeviceSelected(headphones: AdidasHeadphones) =
        settingsViewModel.openHelpItem(HelpAction.DeviceSelected(headphones))

    /**
     * Overrides setupUi together with onCreateView because the parent's version reads the parent's
     * binding, which is never inflated here.
     */
    override fun setupUi() {
        with(binding.recyclerView) {
            // The list comes from the activity-scoped help view model, and each selection calls
            // handleDeviceSelected without a connectivity check.
            adapter = HeadphonesListAdapter(
                context = this@DeviceSelectionFragment.activity as AppCompatActivity,
                itemList = helpViewModel.getAvailableHeadphones(),
                handleOnClickEvent = ::handleDeviceSelected
            )
            layoutManager = LinearLayoutManager(this@DeviceSelectionFragment.context)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentHelpDeviceSelectionSettingsBinding.inflate(inflater)
        return binding.root
    }
}
