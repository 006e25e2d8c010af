/*
 * Shows an update while it is being installed. Four LiveData streams on the shared view model
 * drive the progress bar, the percentage text, the detail text and the cancel link. The update
 * state stream picks the exit: on COMPLETED it tells both view models, on FAILED it opens
 * UpdateFailedFragment, and on ABORTED it returns to the update check. Cancelling changes the UI
 * at once and then asks the shared view model to cancel.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.UpdateInstallingBinding
import com.bramevel.adidasheadphones.ui.utils.underlineText
import com.bramevel.adidasheadphones.ui.utils.events.FirmwareUpdateState
import com.bramevel.adidasheadphones.utils.setActionBarVisible
import com.bramevel.adidasheadphones.utils.setHomeAsUpEnabledFromActivity
import com.bramevel.adidasheadphones.ui.utils.events.Event

class UpdateInstallingFragment : UpdateBaseFragment() {

    private lateinit var binding: UpdateInstallingBinding

    override fun getLayoutResId(): Int = R.id.updateInstallingFragment

    /**
     * Uses viewLifecycleOwner, so the observers go away with the view. They must be registered
     * after onCreateView has set the binding.
     */
    private fun observeViewModel() = with(sharedViewModel) {
        updateStateLiveData.observe(viewLifecycleOwner) { onFirmwareStateChanged(it) }
        updateProgress.observe(viewLifecycleOwner) { onProgressChanged(it) }
        updateInProgress.observe(viewLifecycleOwner) { onUploadInProgressChanged(it) }
        softwareVersion.observe(viewLifecycleOwner) { onStatusTextChanged(it) }
    }

    private fun onFirmwareStateChanged(state: Event<FirmwareUpdateState>) {
        // The state is read through getContentIfNotHandled. Only COMPLETED, FAILED and ABORTED
        // act, and any other result reaches the empty branch.
        when (state.getContentIfNotHandled()) {
            FirmwareUpdateState.COMPLETED -> {
                sharedViewModel.beginUpdate()
                settingsViewModel.openUpdateInstalled()
            }

            FirmwareUpdateState.FAILED -> showErrorDialog()
            FirmwareUpdateState.ABORTED -> onAborted()
            else -> {
                // ignore the other values
            }
        }
    }

    private fun onProgressChanged(progress: Int) {
        updateProgress(progress)
        // Builds the description plus the percentage. For example, progress 45 gives "<installing
        // description> (45%)", and the doubled %% prints a literal percent sign.
        Sydalio.setTextValue(
            binding.percentText,
            String.format(
                "%s (%d%%)",
                Sydalio.getStringForView(resources, R.string.software_update_installing_description),
                progress
            )
        )
    }

    private fun onUploadInProgressChanged(uploadInProgress: Boolean) {
        // INVISIBLE rather than GONE, so the link keeps its space in the layout while hidden.
        binding.cancelOta.visibility = if (uploadInProgress) View.VISIBLE else View.INVISIBLE
    }

    private fun onStatusTextChanged(status: String) {
        Sydalio.setTextValue(binding.detailText, status)
    }

    private fun onAborted() {
        settingsViewModel.openUpdateCheckFromInstalling()
    }

    private fun setupCancelButton() {
        underlineText(binding.cancelOta)
        binding.cancelOta.setOnClickListener {
            onCancelClicked(it)
        }
    }

    /**
     * The UI is switched to the cancelling look before abortOta is called, so the feedback
     * does not wait on the view model.
     */
    private fun onCancelClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        showCancelling()
        sharedViewModel.abortOta()
    }

    private fun showCancelling() {
        binding.cancelOta.visibility = View.INVISIBLE
        Sydalio.setTextValue(
            binding.percentText,
            Sydalio.getStringForView(resources, R.string.software_update_cancelling_process)
        )
        binding.progressBar.visibility = View.INVISIBLE
    }


    private fun showErrorDialog() {
        UpdateFailedFragment().show(
            parentFragmentManager,
            OtaDialogTags.errorDialogTag
        )
    }

    /**
     * Only the exact value 100 switches the bar. Values such as 99 or 0 are written straight to
     * the determinate bar.
     */
    private fun updateProgress(progress: Int) {
        // Progress complete: switch to an indeterminate bar
        if (progress == 100) {
            // The bar is hidden while isIndeterminate is turned on and then shown again.
            binding.progressBar.visibility = View.GONE
            binding.progressBar.isIndeterminate = true
            binding.progressBar.visibility = View.VISIBLE
        } else {
            binding.progressBar.progress = progress
        }
    }

    private fun setupViews() {
        setupCancelButton()
    }

    /**
     * Observers are registered before the cancel button is set up. Both run after onCreateView has
     * assigned the binding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setHomeAsUpEnabledFromActivity(false)
        setActionBarVisible(true)
        observeViewModel()
        setupViews()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = UpdateInstallingBinding.inflateView(inflater)
        return binding.root
    }
}
