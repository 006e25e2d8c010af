/*
 * Lets the user choose what a headset's custom action button does and shows a detail panel for the
 * chosen action: noise-control modes, Spotify content, running start/stop or pause/resume, or
 * volume up/down. Radio buttons, checkboxes and rows forward clicks to the activity-scoped
 * CAViewModel, the inherited settingsViewModel or the Spotify view model. The fragment then
 * redraws only when those view models' LiveData report back, so the check state shown always
 * follows the view model and not the raw click. Snackbars, the running dialog and finishing the
 * activity are driven by one-shot Event values from settingsViewModel.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.Sydalio
import com.google.android.material.snackbar.Snackbar
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionSettingRow
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentCaDetailsBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType
import com.bramevel.adidasheadphones.model.settings.actionbutton.NoiseControlTypes
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.RuntasticDialog
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifySettingsViewModel
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.adidasheadphones.utils.setCloseIcon
import com.bramevel.adidasheadphones.ui.utils.events.Event

/**
 * Listeners are set up in onViewCreated before observers are attached, so any value replayed on
 * observation lands on a view that is already wired.
 */
class CustomActionDetailedFragment : BaseSettingsFragment() {

    /**
     * Scoped to the host activity, so every fragment in that activity shares this instance and its
     * selection state.
     */
    private val caViewModel: CAViewModel by activityViewModels()
    /**
     * Scoped to the activity; the factory builds the view model from the application object on
     * first request, and later requests reuse that instance.
     */
    private val spotifyViewModel: SpotifySettingsViewModel by activityViewModels { object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(clazz: Class<T>): T =
            SpotifySettingsViewModel(requireActivity().application) as T
    } }
    /**
     * Assigned in onCreateView; every method below reads it, so none may run before the view is
     * inflated.
     */
    private lateinit var binding: FragmentCaDetailsBinding
    /**
     * Holds the snackbar currently shown, if any, so a new action selection or a dismissal event
     * can close it; a new one replaces the reference without closing the old.
     */
    private var mSnackbar: Snackbar? = null

    override fun getLayoutResId(): Int = R.id.customActionDetailedFragment

    fun getSnackbar(): Snackbar? = mSnackbar

    fun setSnackbar(snackbar: Snackbar?) {
        mSnackbar = snackbar
    }

    /**
     * Setting the lifecycle owner lets LiveData bound in the layout refresh the views while the
     * view lifecycle is active.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCaDetailsBinding.inflate(inflater)
        binding.viewModel = caViewModel
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as AppCompatActivity).setCloseIcon(false)
        setupViews()
        observeViewModels(view)
    }

    private fun setupViews() {
        applyLabelTexts()
        setupActionButtonListeners()
        setupCheckboxListeners()
        setupSpotifyListeners()
        setupRunningListeners()
        setupVolumeListeners()
    }

    private fun applyLabelTexts() {
        Sydalio.setTextValue(binding.includedLayout.ancControl.title, Sydalio.getStringForView(resources, R.string.custom_action_anc_uc))
        Sydalio.setTextValue(binding.includedLayout.ancControl.description, Sydalio.getStringForView(resources, R.string.custom_action_anc_description))
        Sydalio.setTextValue(binding.includedLayout.transparencyControl.title, Sydalio.getStringForView(resources, R.string.custom_action_awareness_uc))
        Sydalio.setTextValue(binding.includedLayout.transparencyControl.description, Sydalio.getStringForView(resources, R.string.custom_action_transparency_description))
    }

    private fun setupActionButtonListeners() {
        binding.firstRadioButton.setOnClickListener { caViewModel.onActionChanged(ABActionType.NONE) }
        // When the device has full noise cancelling the action also covers ANC; otherwise only
        // off and transparency are offered.
        binding.secondRadioButton.setOnClickListener { caViewModel.onActionChanged(if (caViewModel.isDeviceConnected()) ABActionType.NOISE_CONTROL_OFF_ANC_TRA else ABActionType.NOISE_CONTROL_OFF_TRA) }
        binding.thirdRadioButton.setOnClickListener { caViewModel.onActionChanged(ABActionType.DEFAULT_VOICE_ASSISTANT) }
        binding.fourthRadioButton.setOnClickListener {
            caViewModel.onActionChanged(ABActionType.SPOTIFY_GENERIC)
            // The Spotify and running choices are also reported to settingsViewModel, which can
            // react with snackbars or the running dialog.
            settingsViewModel.selectAction(ABActionType.SPOTIFY_GENERIC)
        }
        binding.fifthRadioButton.setOnClickListener {
            caViewModel.onActionChanged(ABActionType.ADIDAS_GENERIC)
            settingsViewModel.selectAction(ABActionType.ADIDAS_GENERIC)
        }
        binding.sixthRadioButton.setOnClickListener { caViewModel.onActionChanged(ABActionType.VOLUME_UP) }
    }

    private fun setupCheckboxListeners() {
        // A click on the checkbox itself has already toggled it, so isChecked is the new state to
        // report.
        binding.includedLayout.ancControl.checkbox.setOnClickListener { caViewModel.onNoiseControlChanged((it as CheckBox).isChecked, NoiseControlTypes.ANC) }
        binding.includedLayout.transparencyControl.checkbox.setOnClickListener { caViewModel.onNoiseControlChanged((it as CheckBox).isChecked, NoiseControlTypes.TRANSPARENCY) }
        binding.includedLayout.offCheckbox.setOnClickListener { caViewModel.onNoiseControlChanged((it as CheckBox).isChecked, NoiseControlTypes.OFF) }
        setupNoiseControlListeners()
    }

    private fun setupNoiseControlListeners() {
        // A row click does not reach the checkbox, so the row toggles it by hand before reporting;
        // without the toggle the reported state would be the old one.
        binding.includedLayout.ancControl.root.setOnClickListener { binding.includedLayout.ancControl.checkbox.toggle(); caViewModel.onNoiseControlChanged(binding.includedLayout.ancControl.checkbox.isChecked, NoiseControlTypes.ANC) }
        binding.includedLayout.transparencyControl.root.setOnClickListener { binding.includedLayout.transparencyControl.checkbox.toggle(); caViewModel.onNoiseControlChanged(binding.includedLayout.transparencyControl.checkbox.isChecked, NoiseControlTypes.TRANSPARENCY) }
        binding.includedLayout.offView.setOnClickListener { binding.includedLayout.offCheckbox.toggle(); caViewModel.onNoiseControlChanged(binding.includedLayout.offCheckbox.isChecked, NoiseControlTypes.OFF) }
    }

    private fun setupSpotifyListeners() {
        binding.includedHeader.playPlaylistButton.setOnClickListener { requestSpotifyAction(ABActionType.SPOTIFY_PLAYLIST) }
        binding.includedHeader.playArtistButton.setOnClickListener { requestSpotifyAction(ABActionType.SPOTIFY_ARTIST) }
        binding.includedHeader.playAlbumButton.setOnClickListener { requestSpotifyAction(ABActionType.SPOTIFY_ALBUM) }
    }

    private fun setupRunningListeners() {
        binding.includedControls.runningStartStopRadio.setOnClickListener { handleActionSelection(ABActionType.ADIDAS_RUNNING_START_STOP) }
        binding.includedControls.runningPauseResumeRadio.setOnClickListener { handleActionSelection(ABActionType.ADIDAS_RUNNING_PAUSE_RESUME) }
    }

    private fun setupVolumeListeners() {
        binding.includedFooter.volumeUpButton.setOnClickListener { caViewModel.onActionChanged(ABActionType.VOLUME_UP) }
        binding.includedFooter.volumeDownButton.setOnClickListener { caViewModel.onActionChanged(ABActionType.VOLUME_DOWN) }
    }

    /**
     * Order matters: the visual check is undone first if the view model has not yet adopted the
     * action, then the choice goes to the Spotify view model, then settingsViewModel is told a
     * Spotify action was requested.
     */
    private fun requestSpotifyAction(action: ABActionType) {
        clearConflictingSelection(action)
        spotifyViewModel.selectAction(ABActionSettingRow.RowId.valueOf(action.name))
        settingsViewModel.commit()
    }

    /**
     * RadioButtons check themselves on click. If the view model does not already hold this action,
     * the click's check is undone so the UI shows the choice only once actionSelected confirms it
     * through applyActionType. Both running buttons share one group, so clearCheck covers either.
     */
    private fun clearConflictingSelection(action: ABActionType) {
        if (!caViewModel.isActionSelected(action)) {
            when (action) {
                ABActionType.SPOTIFY_PLAYLIST -> binding.includedHeader.playPlaylistButton.isChecked = false
                ABActionType.SPOTIFY_ALBUM -> binding.includedHeader.playAlbumButton.isChecked = false
                ABActionType.SPOTIFY_ARTIST -> binding.includedHeader.playArtistButton.isChecked = false
                ABActionType.ADIDAS_RUNNING_START_STOP, ABActionType.ADIDAS_RUNNING_PAUSE_RESUME -> binding.includedControls.radioGroup.clearCheck()
                else -> {}
            }
        }
    }

    /**
     * checkConnection(false) decides the path. When it is false, the action is only stored as
     * pending in CAViewModel and the click's check is undone. When it is true, the action goes
     * straight to onActionChanged.
     */
    private fun handleActionSelection(action: ABActionType) {
        if (!settingsViewModel.checkConnection(false)) {
            caViewModel.setPendingAction(action)
            clearConflictingSelection(action)
        } else caViewModel.onActionChanged(action)
    }

    /**
     * Every observer uses viewLifecycleOwner, so updates stop when the view is destroyed and no
     * stale binding is touched.
     */
    private fun observeViewModels(view: View) {
        caViewModel.getActionSelected().observe(viewLifecycleOwner) { applyActionType(it) }
        caViewModel.getAncEnabled().observe(viewLifecycleOwner) { binding.includedLayout.ancControl.checkbox.isChecked = it }
        caViewModel.getTransparencyEnabled().observe(viewLifecycleOwner) { binding.includedLayout.transparencyControl.checkbox.isChecked = it }
        caViewModel.getOffEnabled().observe(viewLifecycleOwner) { binding.includedLayout.offCheckbox.isChecked = it }
        // Both the row and its checkbox follow the flag; disabling only one would still let the
        // other click through and report a change.
        caViewModel.getAncClickable().observe(viewLifecycleOwner) {
            binding.includedLayout.ancControl.root.run { isClickable = it; binding.includedLayout.ancControl.checkbox.isClickable = it }
        }
        caViewModel.getTransparencyClickable().observe(viewLifecycleOwner) {
            binding.includedLayout.transparencyControl.root.run { isClickable = it; binding.includedLayout.transparencyControl.checkbox.isClickable = it }
        }
        caViewModel.getOffClickable().observe(viewLifecycleOwner) {
            binding.includedLayout.offView.run { isClickable = it; binding.includedLayout.offCheckbox.isClickable = it }
        }
        caViewModel.getToolbarResource().observe(viewLifecycleOwner, ::showToast)
        caViewModel.getActionDescription().observe(viewLifecycleOwner, ::setSubtitleText)
        caViewModel.getVolumeDescription().observe(viewLifecycleOwner, ::setVolumeDescription)
        caViewModel.getSpotifyData().observe(viewLifecycleOwner, ::applySpotifyDescriptions)
        // The snackbar handlers receive the root view passed in from onViewCreated and use it to
        // create their snackbar.
        settingsViewModel.noInternetEvent.observe(viewLifecycleOwner) { showPrimarySnackbar(it, view) }
        settingsViewModel.noSpotifyEvent.observe(viewLifecycleOwner) { showSecondarySnackbar(it, view) }
        settingsViewModel.showRuntasticDialogEvent.observe(viewLifecycleOwner, ::showRuntasticDialog)
        settingsViewModel.dismissSnackbarEvent.observe(viewLifecycleOwner) { mSnackbar?.dismiss() }
        // Only a true value finishes the host activity; false is ignored.
        settingsViewModel.finishActivity.observe(viewLifecycleOwner) { if (it) activity?.finish() }
    }

    /**
     * Nothing happens unless getContentIfNotHandled returns content, and the new snackbar replaces
     * the stored reference.
     */
    private fun showPrimarySnackbar(event: Event<Unit>, view: View) { event.getContentIfNotHandled()?.let { mSnackbar = createNoInternetSnackbar(view) } }
    private fun showSecondarySnackbar(event: Event<Unit>, view: View) { event.getContentIfNotHandled()?.let { mSnackbar = createNoSpotifySnackbar(view) } }
    /**
     * Passes this fragment and caViewModel to the dialog, which is built with the host activity.
     */
    private fun showRuntasticDialog(event: Event<Unit>) { event.getContentIfNotHandled()?.let { RuntasticDialog(requireActivity(), this, caViewModel).show() } }

    /**
     * Maps the view model's action to one top-level radio button and its detail panel. Any open
     * snackbar is closed first. All four noise-control variants share the second button, and
     * unknown actions are logged and shown as NONE.
     */
    private fun applyActionType(action: ABActionType) {
        mSnackbar?.dismiss()
        when (action) {
            ABActionType.NONE -> selectNoneAction()
            ABActionType.NOISE_CONTROL_ANC_TRA, ABActionType.NOISE_CONTROL_OFF_ANC, ABActionType.NOISE_CONTROL_OFF_TRA, ABActionType.NOISE_CONTROL_OFF_ANC_TRA -> selectNoiseControlOff()
            ABActionType.DEFAULT_VOICE_ASSISTANT -> selectVoiceAssistant()
            ABActionType.SPOTIFY_GENERIC, ABActionType.SPOTIFY_PLAYLIST, ABActionType.SPOTIFY_ARTIST, ABActionType.SPOTIFY_ALBUM -> selectSpotifyAction(action)
            ABActionType.ADIDAS_GENERIC, ABActionType.ADIDAS_RUNNING_START_STOP, ABActionType.ADIDAS_RUNNING_PAUSE_RESUME -> selectAdidasAction(action)
            ABActionType.VOLUME_UP, ABActionType.VOLUME_DOWN -> selectVolumeAction(action)
            else -> { Log.e("CustomActionDetailedFragment", "Action not supported $action"); selectNoneAction() }
        }
    }

    /**
     * A null argument hides every detail panel.
     */
    private fun selectNoneAction() { binding.radioGroup.check(binding.firstRadioButton.id); updateDetailVisibility(null) }
    private fun selectNoiseControlOff() { binding.radioGroup.check(binding.secondRadioButton.id); updateDetailVisibility(binding.includedLayout.root) }
    private fun selectVoiceAssistant() { binding.radioGroup.check(binding.thirdRadioButton.id); updateDetailVisibility(null) }
    private fun selectSpotifyAction(action: ABActionType) {
        binding.radioGroup.check(binding.fourthRadioButton.id); updateDetailVisibility(binding.includedHeader.root)
        // SPOTIFY_GENERIC clears the sub-choice, so the Spotify panel shows with no content type
        // checked.
        when (action) { ABActionType.SPOTIFY_GENERIC -> binding.includedHeader.spotifyGroup.clearCheck(); ABActionType.SPOTIFY_PLAYLIST -> binding.includedHeader.spotifyGroup.check(binding.includedHeader.playPlaylistButton.id); ABActionType.SPOTIFY_ARTIST -> binding.includedHeader.spotifyGroup.check(binding.includedHeader.playArtistButton.id); ABActionType.SPOTIFY_ALBUM -> binding.includedHeader.spotifyGroup.check(binding.includedHeader.playAlbumButton.id); else -> {} }
    }
    private fun selectAdidasAction(action: ABActionType) {
        binding.radioGroup.check(binding.fifthRadioButton.id); updateDetailVisibility(binding.includedControls.root)
        // The generic running action shows the panel with neither start/stop nor pause/resume
        // checked.
        when (action) { ABActionType.ADIDAS_GENERIC -> binding.includedControls.radioGroup.clearCheck(); ABActionType.ADIDAS_RUNNING_START_STOP -> binding.includedControls.radioGroup.check(binding.includedControls.runningStartStopRadio.id); ABActionType.ADIDAS_RUNNING_PAUSE_RESUME -> binding.includedControls.radioGroup.check(binding.includedControls.runningPauseResumeRadio.id); else -> {} }
    }
    private fun selectVolumeAction(action: ABActionType) {
        binding.radioGroup.check(binding.sixthRadioButton.id); updateDetailVisibility(binding.includedFooter.root)
        when (action) { ABActionType.VOLUME_UP -> binding.includedFooter.radioGroup.check(binding.includedFooter.volumeUpButton.id); ABActionType.VOLUME_DOWN -> binding.includedFooter.radioGroup.check(binding.includedFooter.volumeDownButton.id); else -> {} }
    }

    /**
     * Shows at most one panel, the one equal to view. The noise-control panel also needs a
     * device with full noise cancelling and the volume panel one with volume actions; otherwise
     * null is passed and they stay hidden. Example: view is includedLayout.root on a device
     * without full noise cancelling, so all four panels become GONE.
     */
    private fun updateDetailVisibility(view: View?) {
        binding.includedLayout.root.setVisibilityIfMatches(if (caViewModel.isDeviceConnected()) view else null)
        binding.includedFooter.root.setVisibilityIfMatches(if (caViewModel.isDeviceReady()) view else null)
        binding.includedHeader.root.setVisibilityIfMatches(view)
        binding.includedControls.root.setVisibilityIfMatches(view)
    }

    /**
     * Compares by reference: only the exact view passed in becomes VISIBLE; any other view, or a
     * null argument, becomes GONE.
     */
    private fun View.setVisibilityIfMatches(current: View?) { visibility = if (this == current) View.VISIBLE else View.GONE }
    private fun setSubtitleText(text: String) { Sydalio.setTextValue(binding.includedLayout.noiseActionDescription, text) }
    private fun setVolumeDescription(text: String) { Sydalio.setTextValue(binding.includedFooter.descriptionText, text) }

    /**
     * Shows the description of the chosen Spotify content type and hides the other two.
     * SPOTIFY_GENERIC maps to null and hides all three. A non-Spotify action returns early and
     * leaves them as they are. Example: (SPOTIFY_ALBUM, text) writes text to the album
     * description, makes it VISIBLE, and makes the playlist and artist ones GONE.
     */
    private fun applySpotifyDescriptions(data: Pair<ABActionType, String?>) {
        val view = when(data.first) { ABActionType.SPOTIFY_GENERIC -> null; ABActionType.SPOTIFY_PLAYLIST -> binding.includedHeader.playlistDescription; ABActionType.SPOTIFY_ALBUM -> binding.includedHeader.albumDescription; ABActionType.SPOTIFY_ARTIST -> binding.includedHeader.artistDescription; else -> return }
        view?.let { Sydalio.setTextValue(it, data.second) }
        binding.includedHeader.playlistDescription.setVisibilityIfMatches(view); binding.includedHeader.artistDescription.setVisibilityIfMatches(view); binding.includedHeader.albumDescription.setVisibilityIfMatches(view)
    }

    /**
     * Despite its name, this sets the action bar title from the string resource id given by
     * toolbarResource.
     */
    private fun showToast(resource: Int) { (requireActivity() as AppCompatActivity).setActionBarTitle(Sydalio.getStringForView(resources, resource)) }
}
