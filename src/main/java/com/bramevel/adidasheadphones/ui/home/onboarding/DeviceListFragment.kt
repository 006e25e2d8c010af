/*
 * Onboarding device picker: it shows the view model's BLE device list in a RecyclerView, or, when
 * the nav args carry a direct-connect address that matches a listed device, sends that device
 * straight to selectDeviceForPairing instead. onCreateView inflates the binding and turns on the
 * options menu. onViewCreated runs the base setup, re-shows the action bar with a close icon, then
 * wires the adapter before it starts observing devices. onResume clears view-model state on every
 * return to this screen, and the up/home item asks the view model to go home.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentDeviceListBinding
import com.bramevel.adidasheadphones.ui.home.adapters.DeviceListAdapter
import com.bramevel.adidasheadphones.ui.views.DividerItemDecoration
import com.bramevel.adidasheadphones.utils.setActionBarVisible
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

class DeviceListFragment : BaseOnboardingFragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws.
     */
    private lateinit var binding: FragmentDeviceListBinding

    private val navArgs: DeviceListFragmentArgs by navArgs()

    private fun configureActionBar() {
        activity?.also {
            getActionBar(it)?.also { actionBar ->
                actionBar.title =
                    Sydalio.getStringForView(this, R.string.device_actionbar_title)
                actionBar.setHomeAsUpIndicator(R.drawable.ic_close)
            }
        }
        // Must follow super.onViewCreated, which hides the action bar; called before it, this
        // would be undone.
        setActionBarVisible(true)
    }

    /**
     * Example: with directConnectAddress "A" and a list [B, A], device A is selected for pairing
     * and the list is not shown. With a null address or no match, the whole list is submitted.
     * Because also returns the non-null device, the run branch is skipped whenever a match exists.
     */
    private fun onDevicesChanged(newDeviceList: List<BLEDevice>) {
        val targetDevice = navArgs.directConnectAddress?.let { address ->
            newDeviceList.firstOrNull { it.deviceId == address }
        }

        targetDevice?.also {
            viewModel.selectDeviceForPairing(it)
        } ?: run {
            // This cast holds because onViewCreated sets the adapter before it registers the
            // observer that calls this.
            val adapter = binding.deviceList.adapter as DeviceListAdapter
            adapter.submitList(newDeviceList)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureActionBar()

        binding.deviceList.adapter = DeviceListAdapter(viewModel)
        binding.deviceList.addItemDecoration(DividerItemDecoration(requireContext()))

        viewModel.devices.observe(viewLifecycleOwner) {
            onDevicesChanged(it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing removes every inherited menu item, leaving only the home/up button handled
        // below.
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this, onOptionsItemSelected would never receive the home item.
        setHasOptionsMenu(true)
        binding = FragmentDeviceListBinding.inflate(inflater)
        return binding.root
    }

    override fun getDestinationId(): Int = R.id.deviceListFragment

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The super result is still returned, so the home item is not marked as consumed here.
            viewModel.navigateHome()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including a return from a screen pushed on top of this one.
        viewModel.clearState()
    }
}
