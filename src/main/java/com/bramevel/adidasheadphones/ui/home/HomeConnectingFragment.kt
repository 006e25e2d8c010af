/*
 * Shows a connecting screen for a headphone device and moves the user on as view-model events
 * arrive. onViewCreated sets up the action bar, subscribes to LiveData on onboardingViewModel and
 * the activity-scoped HomeViewModel, then wires the forget button. All of these use the binding
 * that onCreateView assigns first. The headphone image comes either from HomeViewModel's device
 * image or from the onboarding mode image, depending on supportModeAssetsFlow. Only the mode-image
 * path also listens for forced OTA and unsupported pairing. One-shot events arrive wrapped in
 * Event and are acted on only when getContentIfNotHandled returns content. The previous-devices
 * bottom sheet is kept in a field so that collapse events and onDestroy can dismiss it.
 */
package com.bramevel.adidasheadphones.ui.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.HomeConnectingFragmentBinding
import com.bramevel.adidasheadphones.ui.home.onboarding.BaseOnboardingFragment
import com.bramevel.adidasheadphones.ui.home.viewmodels.HomeViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.ModalEvent
import com.bramevel.adidasheadphones.ui.modal.ForgetDeviceDialog
import com.bramevel.adidasheadphones.ui.modal.PreviousDevicesFragment
import com.bramevel.adidasheadphones.ui.utils.navigateSafely
import com.bramevel.adidasheadphones.ui.utils.underlineText
import com.bramevel.adidasheadphones.utils.setActionBarVisible
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import com.bramevel.adidasheadphones.ui.utils.events.Event

class HomeConnectingFragment : BaseOnboardingFragment() {
    override fun getDestinationId(): Int = R.id.homeConnectingFragment

    private lateinit var binding: HomeConnectingFragmentBinding

    // Holds the shown bottom sheet so that it can be dismissed on a
    // collapse event or when the fragment is destroyed
    private var bottomSheetDialog: BottomSheetDialogFragment? = null

    /**
     * Obtained with activityViewModels, so fragments hosted by the same activity share this
     * HomeViewModel instance and its LiveData.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These steps all read binding or viewLifecycleOwner, which exist only after onCreateView
        // has returned, so they must stay in onViewCreated.
        setupToolbar()
        observeViewModel()
        setupForgetClick()
    }

    private fun setupForgetClick() {
        binding.forgetButton.apply {
            underlineText(this)
            setOnClickListener {
                // The device is looked up when the button is tapped, not when the screen is built,
                // so the dialog gets whichever device is connected at that moment. When there is
                // none, both keys are put with null values.
                ForgetDeviceDialog().also { dialog ->
                    with(viewModel.currentDevice()) {
                        val args =
                            Bundle().apply {
                                putString("deviceId", this@with?.deviceId)
                                putString("type", this@with?.deviceType?.toString())
                            }
                        dialog.arguments = args
                    }
                }.show(childFragmentManager, "forgetDialog")
            }
        }
    }

    private fun setupToolbar() {
        activity?.let { fragmentActivity ->
            getActionBar(fragmentActivity)?.apply {
                title = viewModel.getDeviceName()
                setHomeAsUpIndicator(R.drawable.headphones_selector)
                setDisplayHomeAsUpEnabled(true)
            }
        }

        setActionBarVisible(true)
    }

    // region: Overrides

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Without this call the fragment is not offered menu callbacks, and taps on the home (up)
        // indicator would never reach onOptionsItemSelected.
        setHasOptionsMenu(true)
        binding = HomeConnectingFragmentBinding.inflate(inflater)
        return binding.root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                homeViewModel.logEvent("devices_open")

                // Each tap creates a new sheet and overwrites the field. Only the latest sheet is
                // reachable by the collapse event or by onDestroy.
                bottomSheetDialog = PreviousDevicesFragment()
                bottomSheetDialog?.show(requireFragmentManager(), "sheet_tag")
                true
            }

            else -> super.onOptionsItemSelected(item)
        }

    override fun onDestroy() {
        super.onDestroy()

        bottomSheetDialog?.dismissAllowingStateLoss()
    }

    // endregion

    // region: Observers

    private fun observeViewModel() {
        viewModel.connectedEvent.observe(viewLifecycleOwner, ::navigateToHome)
        viewModel.resetEvent.observe(viewLifecycleOwner, ::onDeviceReset)

        // The two branches register disjoint observers. The OTA and unsupported-pairing
        // navigations are only observed when supportModeAssetsFlow returns false.
        if (viewModel.supportModeAssetsFlow()) {
            homeViewModel.deviceImage.observe(viewLifecycleOwner, ::showDeviceImage)
            // Requests the image after the observer is attached, so the value that is produced is
            // delivered to showDeviceImage.
            homeViewModel.updateDeviceImage()
        } else {
            viewModel.modeImage.observe(viewLifecycleOwner, ::showModeImage)

            viewModel.navigateToForceOTA.observe(viewLifecycleOwner, ::navigateToOtaUpdate)
            viewModel.showUnsupportedPairing.observe(viewLifecycleOwner, ::navigateToUnsupportedPairing)
            viewModel.loadModeImage()
        }

        // These observers are registered in both branches, so modal, forget and disconnect
        // handling do not depend on the image source.
        viewModel.modalEvent.observe(viewLifecycleOwner, ::onModalEventResult)
        viewModel.selectedDeviceLiveData.observe(viewLifecycleOwner, ::onDeviceForgotten)
        viewModel.disconnectedEvent.observe(viewLifecycleOwner, ::navigateToSearching)
    }

    private fun navigateToUnsupportedPairing(event: Event<Unit>) {
        event.getContentIfNotHandled()?.let {
            val directions = HomeConnectingFragmentDirections.toUnsupportedPairing()
            navigateSafely(directions)
        }
    }

    private fun onModalEventResult(event: Event<ModalEvent>) {
        handleModalEvent(event)
    }

    private fun onDeviceForgotten(event: Event<BLEDevice?>) {
        if (!event.hasBeenHandled) {
            event.getContentIfNotHandled()?.also {
                Log.d("HomeConnectingFragment", "Device Forgotten, current device $it")
                // The device left is connected unless the service already holds it (as the
                // previous-devices sheet checks); the stored current device is already that one.
                if (viewModel.connectedAddress != it.deviceId) {
                    viewModel.connectDevice(it, true)
                }
            }
        }
    }

    /** Navigate to the searching fragment when the device is disconnected */
    private fun navigateToSearching(event: Event<Unit>) {
        event.getContentIfNotHandled()?.let {
            navigateToDestination(R.id.action_homeConnectingFragment_to_searchingFragment)
        }
    }

    /**
     * connectedEvent carries a plain Boolean rather than an Event. A true value therefore triggers
     * navigation every time it is delivered to an observer, including to a new observer attached
     * after the view is recreated.
     */
    private fun navigateToHome(deviceConnected: Boolean) {
        if (deviceConnected) navigateToDestination(R.id.action_global_homeFragment)
    }

    private fun onDeviceReset(event: Event<Unit>) {
        event.getContentIfNotHandled()?.let {
            viewModel.navigateToOnboarding()
        }
    }

    private fun showDeviceImage(imageId: Int) {
        binding.homeHeadphones.setImageResource(imageId)
    }

    private fun showModeImage(imageId: Int) {
        binding.homeHeadphones.setImageResource(imageId)
    }

    private fun navigateToOtaUpdate(event: Event<String?>) {
        event.getContentIfNotHandled()?.let {
            // The nullable String content of the event is passed straight into the ForceOta
            // directions.
            val homeConnectingFragmentDirections = HomeConnectingFragmentDirections.toForceOta(it)

            navigateSafely(homeConnectingFragmentDirections)
        }
    }
    private fun handleModalEvent(it: Event<ModalEvent>) {
        // A null content, whether from an already handled event or a null payload, falls to the
        // else branch. It is then logged as unsupported with the value null.
        when (val modalEvent = it.getContentIfNotHandled()) {
            ModalEvent.MODAL_COLLAPSE -> bottomSheetDialog?.dismiss()
            else -> Log.w("HomeConnectingFragment", "Event not supported here $modalEvent")
        }
    }

    // endregion
}
