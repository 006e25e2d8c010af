/*
 * Shows a full-screen dialog whose Compose content is chosen by the "type" argument, one of three
 * states of a forced update flow. Each variant has a primary action that calls into the
 * activity-scoped onboarding view model. Its secondary action, shared with back press, cancels
 * classic bonding and asks the fragment-scoped view model to forget the device. When that forget
 * result arrives, the onboarding model switches to the recent device.
 */
package com.bramevel.adidasheadphones.ui.home.forceota

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.home.viewmodels.OnboardingViewModel
import com.bramevel.adidasheadphones.ui.modal.viewmodels.ForgetDeviceViewModel
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

class ForceOTADialogFragment : AppCompatDialogFragment() {

    /**
     * Names must match the TYPE_KEY argument string exactly, since valueOf throws
     * IllegalArgumentException on any other value.
     */
    enum class DialogType {
        READY_TO_CONTINUE,
        DROP_UPDATE,
        FAILED
    }

    companion object {
        const val TYPE_KEY = "type"
        const val DEVICE_ID_KEY = "deviceId"
    }

    /**
     * Scoped to the host activity, so update and device-switch calls reach state shared beyond
     * this dialog; modalViewModel lives only as long as this fragment.
     */
    private val onboardingViewModel: OnboardingViewModel by activityViewModels()
    private val modalViewModel: ForgetDeviceViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties the subscription to the view, so it stops when
        // the view is destroyed.
        modalViewModel.forgetResult.observe(viewLifecycleOwner) {
            onboardingViewModel.switchToRecentDevice(it)
            dismiss()
        }
    }


    override fun getTheme() = R.style.NoTitleDimmedFullscreenTheme90
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as AppCompatDialog
        dialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)

        // Back press forgets the device instead of dismissing the dialog
        dialog.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            // Passing true to the constructor makes the callback active as soon as it is added.
            override fun handleOnBackPressed() = forgetDevice()
        })

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            setContent {
                // With no type argument, nothing is drawn.
                arguments?.getString(TYPE_KEY)?.let { type ->
                    when (DialogType.valueOf(type)) {
                        DialogType.READY_TO_CONTINUE -> ForceOTADialogReadyToContinue({
                            // Without a device id, no update is started but Y2 still runs.
                            arguments?.getString(DEVICE_ID_KEY)
                                ?.let { onboardingViewModel.startForceOta(it) }
                            dismiss()
                        }) { forgetDevice() }
                        DialogType.DROP_UPDATE -> ForceOTADialogDropUpdate({
                            dismiss()
                        }) { forgetDevice() }
                        DialogType.FAILED -> ForceOTADialogFailed({
                            dismiss()
                            // Here Y2 runs before the restart, whereas in the ready-to-continue
                            // case the start comes first.
                            onboardingViewModel.restartForceOta()
                        }) { forgetDevice() }
                    }
                }
            }
        }

    /**
     * Does not close the dialog itself; the outcome comes back through forgetResult, observed in
     * onViewCreated.
     */
    private fun forgetDevice() {
        Log.d("ForceOTADialogFragment", "forgetDevice")
        onboardingViewModel.cancelClassicBonding()
        onboardingViewModel.getCurrentDeviceId()?.let { modalViewModel.forgetDevice(it, BLEDevice.Type.ASLLANI_RAW) }
    }

}
