/*
 * Confirms forgetting a device named by the "deviceId" and "type" arguments, in a dialog that back
 * presses and outside touches can't close. Confirm asks the fragment-scoped view model to forget
 * the device. When forgetResult emits, the activity-scoped onboarding view model switches to the
 * returned recent device and the dialog closes. Cancel, the underlined headline, emits an
 * add-device event instead.
 */
package com.bramevel.adidasheadphones.ui.modal

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.bramevel.adidasheadphones.databinding.DialogForgetDeviceBinding
import com.bramevel.adidasheadphones.model.room.entity.RecentDevice
import com.bramevel.adidasheadphones.ui.home.viewmodels.OnboardingViewModel
import com.bramevel.adidasheadphones.ui.modal.viewmodels.ForgetDeviceViewModel
import com.bramevel.adidasheadphones.ui.utils.underlineText
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice

class ForgetDeviceDialog : DialogFragment() {

    private lateinit var binding: DialogForgetDeviceBinding
    private val forgetDeviceViewModel by viewModels<ForgetDeviceViewModel>()
    /**
     * Activity-scoped, so the switch and the add-device event reach the host activity after this
     * dialog is gone.
     */
    private val onboardingViewModel by activityViewModels<OnboardingViewModel>()

    private fun onConfirmClicked(view: View) {
        val deviceId = arguments?.getString("deviceId")
        // valueOf throws IllegalArgumentException for a name that isn't a Type constant. If either
        // argument is missing, nothing happens and the dialog stays open.
        val type = arguments?.getString("type")?.let { BLEDevice.Type.valueOf(it) }
        if (deviceId != null && type != null) {
            forgetDeviceViewModel.forgetDevice(deviceId, type)
        }
    }

    private fun observeDevice() {
        forgetDeviceViewModel.forgetResult.observe(viewLifecycleOwner, this::onDeviceForgotten)
    }

    /**
     * Dismissal waits for this result, so the dialog stays up while the forget is in progress.
     */
    private fun onDeviceForgotten(device: RecentDevice?) {
        onboardingViewModel.switchToRecentDevice(device)
        dismiss()
    }

    private fun setupButtons() {
        underlineText(binding.headlineText)
        binding.headlineText.setOnClickListener { this.onCancelClicked(it) }
        binding.forgetButton.setOnClickListener { this.onConfirmClicked(it) }
    }

    private fun onCancelClicked(view: View) {
        onboardingViewModel.emitAddDevice()
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogForgetDeviceBinding.inflate(inflater)
        return binding.root
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // Requested on the new dialog before any content is set, which the window feature call
            // requires.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // The fragment flag is set too because DialogFragment later applies its own
            // isCancelable to the dialog and would override setCancelable alone.
            this@ForgetDeviceDialog.isCancelable = false
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set after the view exists so the dialog spans the full width and wraps its content
        // height.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        setupButtons()
        observeDevice()
    }
}
