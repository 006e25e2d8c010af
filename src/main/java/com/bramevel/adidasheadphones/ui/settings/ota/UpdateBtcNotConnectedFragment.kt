/*
 * Shown when the headphones are not connected for an update: it names the device, lets the user
 * open the system Bluetooth settings, and leaves once the shared view model reports a connection.
 * A true value from sharedViewModel.cancelVisible drives the exit, which navigates up, notifies
 * settingsViewModel and asks sharedViewModel to start on connect. The binding is inflated in
 * onCreateView before onViewCreated uses it.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentUpdateBtcCheckBinding
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.adidasheadphones.utils.setCloseIcon

class UpdateBtcNotConnectedFragment : UpdateBaseFragment() {

    private lateinit var binding: FragmentUpdateBtcCheckBinding

    private fun onConnectButtonClick(view: View?) {
        openBluetoothSettings()
    }

    private fun onConnectionChanged(connected: Boolean) {
        if (connected) {
            findNavController().navigateUp()
            settingsViewModel.onDeviceConnected()
            sharedViewModel.observeStartOnConnect()
        }
    }

    /**
     * Falls back to the general settings intent when no activity handles the Bluetooth intent or
     * the lookup throws NullPointerException.
     */
    private fun openBluetoothSettings() {
        try {
            startActivity(AppUtils.createBluetoothSettingsIntent())
        } catch (ex: ActivityNotFoundException) {
            startActivity(AppUtils.createSettingsIntent())
        } catch (ex: NullPointerException) {
            startActivity(AppUtils.createSettingsIntent())
        }
    }

    private fun configureToolbar() {
        // Clears the title the base class set in its onViewCreated and switches the toolbar to the
        // close icon.
        requireActivity().setActionBarTitle("")
        requireActivity().setCloseIcon(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Needed so toolbar taps reach onOptionsItemSelected.
        setHasOptionsMenu(true)
        configureToolbar()

        // The trimmed name fills the paragraph's format argument; it may be null when
        // settingsViewModel has no name.
        val deviceName = settingsViewModel.deviceName?.trim()
        Sydalio.setTextValue(
            binding.title,
            Sydalio.getFormattedStringForView(
                this,
                R.string.software_update_btc_not_connected_paragraph,
                deviceName
            )
        )

        binding.actionButton.setOnClickListener { onConnectButtonClick(it) }
        // False values are ignored, so the screen stays until a true value arrives.
        sharedViewModel.cancelVisible.observe(viewLifecycleOwner) { onConnectionChanged(it) }
    }

    override fun shouldApplyTopMargin(): Boolean {
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentUpdateBtcCheckBinding.inflate(inflater)
        return binding.root
    }

    override fun getLayoutResId(): Int = R.id.updateBtcNotConnectedFragment

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            findNavController().navigateUp()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
