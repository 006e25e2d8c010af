/*
 * Shows the screen reached once a firmware update has finished, with the firmware row reflecting
 * whether a newer version is still reported. onCreateView inflates the binding, and onViewCreated
 * then uses it, so the lateinit binding is always set before it is read. The row's title is set
 * once, and then every FirmwareUpdateStatus emitted by the shared view model is passed to
 * applyUpdateState.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.UpdateCompleteBinding
import com.bramevel.adidasheadphones.ui.settings.ota.viewmodels.FirmwareUpdateStatus
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated
import com.bramevel.adidasheadphones.utils.setCloseIcon
import com.bramevel.adidasheadphones.utils.setHomeAsUpEnabledFromActivity

class UpdateCompleteFragment : UpdateBaseFragment() {

    private lateinit var binding: UpdateCompleteBinding

    override fun getLayoutResId(): Int = R.id.updateCompleteFragment

    /**
     * Available hides the row icon and fades in status.versionNumber; NotAvailable shows the icon
     * and fades the value text to empty. The two states always leave the icon and the text
     * opposite each other.
     */
    private fun applyUpdateState(binding: UpdateCompleteBinding, status: FirmwareUpdateStatus) {
        when (status) {
            is FirmwareUpdateStatus.Available -> {
                binding.includedLayout.imageView.alpha = 0f
                setTextWithFade(
                    binding.includedLayout.valueText, status.versionNumber
                )
            }

            FirmwareUpdateStatus.NotAvailable -> {
                binding.includedLayout.imageView.alpha = 1f
                setTextWithFade(
                    binding.includedLayout.valueText, ""
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setCloseIcon(false)
        requireActivity().setHomeAsUpEnabledFromActivity(true)

        // Passes the title view and the firmware title string resource to Sydalio.setTextValue once,
        // outside the observer.
        Sydalio.setTextValue(
            binding.includedLayout.headerText,
            Sydalio.getStringForView(resources, R.string.about_this_device_firmware_uc)
        )
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed. It is
        // re-registered with the new binding when the view is recreated.
        sharedViewModel.uiState.observe(viewLifecycleOwner) {
            applyUpdateState(binding, it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = UpdateCompleteBinding.inflate(inflater)
        return binding.root
    }
}
