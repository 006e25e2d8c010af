/*
 * Shows the action-button gesture settings screen, where the user picks what one press gesture
 * does: nothing, the default voice assistant, a running action or a SPOTIFY_* action. Taps on
 * radio buttons go to the activity-scoped ABViewModel, SpotifySettingsViewModel or the inherited
 * settingsViewModel, and the UI is redrawn only when abViewModel.selectedAction emits. Each main
 * choice can open one detail panel (settingsInclude or gestureSettingsInclude), and at most one panel
 * is visible at a time. Listeners are attached before the observers, and both need binding, which
 * onCreateView assigns.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.Sydalio
import com.google.android.material.snackbar.Snackbar
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.AbGesturesSettingsBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionSettingRow.RowId
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.RuntasticDialog
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.ABViewModel
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifySettingsViewModel
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.adidasheadphones.utils.setActionBarVisible
import com.bramevel.adidasheadphones.utils.setCloseIcon

class ABGestureSettingsFragment: BaseSettingsFragment() {
    /**
     * Activity-scoped, so other fragments of the same activity share this selection state.
     */
    private val abViewModel by activityViewModels<ABViewModel>()

    /**
     * The custom factory is needed because the view model's constructor takes the Application,
     * which the default activity-scoped lookup would not pass here.
     */
    private val spotifyViewModel by activityViewModels<SpotifySettingsViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return SpotifySettingsViewModel(requireActivity().application) as T
            }
        }
    }

    private lateinit var binding : AbGesturesSettingsBinding
    /**
     * Holds the currently shown no-internet or no-Spotify snackbar so a later selection or
     * dismissSnackbarEvent can dismiss it; a new one replaces the reference without dismissing the
     * old one.
     */
    private var snackbar: Snackbar? = null
    
    fun getSnackbar(): Snackbar? {
        return snackbar
    }

    fun setSnackbar(snackbar: Snackbar?) {
        this.snackbar = snackbar
    }

    /**
     * Unchecks the tapped radio only if the view model does not report that action as selected, so
     * a tap the view model rejected or deferred leaves no stale check mark. Both running rows
     * clear the whole radio group, while SPOTIFY_* rows uncheck a single button; other ids do
     * nothing.
     */
    private fun clearRowSelection(id: RowId) {
        if (!abViewModel.isActionSelected(id)) {
            when (id) {
                RowId.SPOTIFY_PLAYLIST -> binding.gestureSettingsInclude.playPlaylistButton.isChecked = false
                RowId.SPOTIFY_ARTIST -> binding.gestureSettingsInclude.playArtistButton.isChecked = false
                RowId.SPOTIFY_ALBUM -> binding.gestureSettingsInclude.playAlbumButton.isChecked = false
                RowId.ADIDAS_RUNNING_START_STOP, RowId.ADIDAS_RUNNING_PAUSE_RESUME -> binding.settingsInclude.radioGroup.clearCheck()
                else -> {}
            }
        }
    }

    /**
     * Maps the selected RowId to one main radio (first = DEFAULT_VA, second = DO_NOTHING, third =
     * running rows, fourth = SPOTIFY_* rows) plus the matching detail panel and sub-radio. The
     * *_GENERAL ids show the panel with no sub-option checked.
     */
    private fun handleActionSelected(id: RowId) {
        // Any selection change makes a pending snackbar stale.
        snackbar?.dismiss()
        Log.d(TAG, "handleActionSelected: action = $id")
        when (id) {
            RowId.DO_NOTHING -> {
                binding.gestureGroup.check(binding.secondRadio.id)
                setVisibleIf(null)
            }
            RowId.DEFAULT_VA -> {
                binding.gestureGroup.check(binding.firstRadio.id)
                setVisibleIf(null)
            }
            RowId.ADIDAS_RUNNING_GENERAL -> {
                binding.gestureGroup.check(binding.thirdRadio.id)
                setVisibleIf(binding.settingsInclude.root)
                binding.settingsInclude.radioGroup.clearCheck()
            }
            RowId.ADIDAS_RUNNING_START_STOP -> {
                binding.gestureGroup.check(binding.thirdRadio.id)
                setVisibleIf(binding.settingsInclude.root)
                binding.settingsInclude.radioGroup.check(binding.settingsInclude.runningStartStopRadio.id)
            }
            RowId.ADIDAS_RUNNING_PAUSE_RESUME -> {
                binding.gestureGroup.check(binding.thirdRadio.id)
                setVisibleIf(binding.settingsInclude.root)
                binding.settingsInclude.radioGroup.check(binding.settingsInclude.runningPauseResumeRadio.id)
            }
            RowId.SPOTIFY_GENERAL -> {
                binding.gestureGroup.check(binding.fourthRadio.id)
                setVisibleIf(binding.gestureSettingsInclude.root)
                binding.gestureSettingsInclude.spotifyGroup.clearCheck()
            }
            RowId.SPOTIFY_PLAYLIST -> {
                binding.gestureGroup.check(binding.fourthRadio.id)
                setVisibleIf(binding.gestureSettingsInclude.root)
                binding.gestureSettingsInclude.spotifyGroup.check(binding.gestureSettingsInclude.playPlaylistButton.id)
            }
            RowId.SPOTIFY_ALBUM -> {
                binding.gestureGroup.check(binding.fourthRadio.id)
                setVisibleIf(binding.gestureSettingsInclude.root)
                binding.gestureSettingsInclude.spotifyGroup.check(binding.gestureSettingsInclude.playAlbumButton.id)
            }
            RowId.SPOTIFY_ARTIST -> {
                binding.gestureGroup.check(binding.fourthRadio.id)
                setVisibleIf(binding.gestureSettingsInclude.root)
                binding.gestureSettingsInclude.spotifyGroup.check(binding.gestureSettingsInclude.playArtistButton.id)
            }
            else -> {
                Log.e(TAG, "Action not supported $id")
                binding.gestureGroup.check(binding.secondRadio.id)
                setVisibleIf(null)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AbGesturesSettingsBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Shows only the panel equal to view and hides the rest. Passing null hides both, e.g.
     * DEFAULT_VA gives spotify=false, runtastic=false.
     */
    private fun setVisibleIf(view: View?) {
        listOf(binding.gestureSettingsInclude.root, binding.settingsInclude.root).forEach {
            it.isVisible = (it == view)
        }
    }

    /**
     * Clears first, before the view model may change the selection, and then asks
     * settingsViewModel to persist it.
     */
    private fun selectRowAndNotify(action: RowId) {
        clearRowSelection(action)
        spotifyViewModel.selectAction(action)
        settingsViewModel.commit()
    }

    /**
     * If checkConnection(true) fails, the action is stored as pending rather than selected, and
     * the tapped radio is unchecked so the UI still matches the confirmed action.
     */
    private fun handleRuntasticRowClick(action: RowId) {
        if (settingsViewModel.checkConnection(true)) {
            abViewModel.selectAction(action)
        } else {
            abViewModel.setPendingAction(action)
            clearRowSelection(action)
        }
    }

    private fun observeViewModel(view: View) {
        // Uses this.view, so no snackbar is made if the view is already gone when the event
        // arrives.
        settingsViewModel.noInternetEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                this.view?.let {
                    snackbar = createNoInternetSnackbar(it)
                }
            }
        }
        settingsViewModel.dismissSnackbarEvent.observe(viewLifecycleOwner) {
            snackbar?.dismiss()
        }
        // Unlike the no-internet case, this uses the view captured when observeViewModel was
        // called.
        settingsViewModel.noSpotifyEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                snackbar = createNoSpotifySnackbar(view)
            }
        }
        // Only a true value closes the hosting activity.
        settingsViewModel.finishActivity.observe(viewLifecycleOwner) {
            if (it) {
                activity?.finish()
            }
        }
        settingsViewModel.showRuntasticDialogEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                // The dialog gets this fragment and the shared abViewModel so it can act on the
                // selection.
                RuntasticDialog(requireActivity(), this, abViewModel).show()
            }
        }
        // The single point where selection state reaches the UI. Click listeners only tell view
        // models what was chosen, and the radios and panels are redrawn here.
        abViewModel.getActionSelected().observe(viewLifecycleOwner) { action ->
            handleActionSelected(action)
        }
        // The destructured pair is the action the description belongs to and its text.
        abViewModel.getActionDetailData().observe(viewLifecycleOwner) { (action, description) ->
            // If displaying one, hide the others
            var keepVisibleView: TextView? = null
            when (action) {
                // SPOTIFY_GENERAL leaves keepVisibleView null, so all three descriptions are
                // hidden below. Non-Spotify actions return early and leave visibility unchanged.
                RowId.SPOTIFY_GENERAL -> {}
                RowId.SPOTIFY_PLAYLIST -> keepVisibleView = binding.gestureSettingsInclude.playlistDescription
                RowId.SPOTIFY_ARTIST -> keepVisibleView = binding.gestureSettingsInclude.artistDescription
                RowId.SPOTIFY_ALBUM -> keepVisibleView = binding.gestureSettingsInclude.albumDescription
                else -> return@observe
            }
            keepVisibleView?.let {
                Sydalio.setTextValue(it, description)
            }
            // For example, SPOTIFY_ARTIST shows only descriptionPlayArtist and hides the playlist
            // and album texts.
            listOf(binding.gestureSettingsInclude.playlistDescription,
                binding.gestureSettingsInclude.artistDescription,
                binding.gestureSettingsInclude.albumDescription).forEach {
                it.isVisible = (it == keepVisibleView)
            }
        }
    }


    /**
     * The title is set only when the view model reports a gesture row; otherwise the action bar
     * title is left unchanged.
     */
    private fun setUpViews() {
        setupSpotifyListeners()
        setupRuntasticListeners()
        setupMainRowListeners()

        abViewModel.getSelectedGesture()?.let {
            showGestureRowLabel(it)
        }
    }

    private fun setupMainRowListeners() {
        binding.secondRadio.setOnClickListener {
            abViewModel.selectAction(RowId.DO_NOTHING)
        }

        binding.firstRadio.setOnClickListener {
            abViewModel.selectAction(RowId.DEFAULT_VA)
        }

        // The two rows with detail panels also notify settingsViewModel.selectRow, while the plain
        // rows only change abViewModel.
        binding.fourthRadio.setOnClickListener {
            abViewModel.selectAction(RowId.SPOTIFY_GENERAL)
            settingsViewModel.selectAction(ABActionType.SPOTIFY_GENERIC)
        }

        binding.thirdRadio.setOnClickListener {
            abViewModel.selectAction(RowId.ADIDAS_RUNNING_GENERAL)
            settingsViewModel.selectAction(ABActionType.ADIDAS_GENERIC)
        }
    }

    private fun showGestureRowLabel(gestureRow: ABViewModel.GestureRow) {
        // This cast assumes the host is an AppCompatActivity; any other host throws
        // ClassCastException.
        val activity = activity as AppCompatActivity
        // Exhaustive over the three GestureRow values, so adding a value forces a label choice
        // here.
        val labelId = when(gestureRow) {
            ABViewModel.GestureRow.SINGLE_PRESS -> R.string.appwide_single_press_label_uc
            ABViewModel.GestureRow.DOUBLE_PRESS -> R.string.appwide_double_press_label_uc
            ABViewModel.GestureRow.TRIPLE_PRESS -> R.string.appwide_tripple_press_label_uc
        }

        val actionbarName = Sydalio.getStringForView(activity.resources, labelId)
        activity.setActionBarTitle(actionbarName)
        // The close icon is hidden so only the title shows for this screen.
        activity.setCloseIcon(visible = false)
    }

    private fun setupSpotifyListeners() {
        binding.gestureSettingsInclude.playPlaylistButton.setOnClickListener {
            selectRowAndNotify(RowId.SPOTIFY_PLAYLIST)
        }

        binding.gestureSettingsInclude.playAlbumButton.setOnClickListener {
            selectRowAndNotify(RowId.SPOTIFY_ALBUM)
        }

        binding.gestureSettingsInclude.playArtistButton.setOnClickListener {
            selectRowAndNotify(RowId.SPOTIFY_ARTIST)
        }
    }

    private fun setupRuntasticListeners() {
        binding.settingsInclude.runningStartStopRadio.setOnClickListener {
            handleRuntasticRowClick(RowId.ADIDAS_RUNNING_START_STOP)
        }

        binding.settingsInclude.runningPauseResumeRadio.setOnClickListener {
            handleRuntasticRowClick(RowId.ADIDAS_RUNNING_PAUSE_RESUME)
        }
    }

    /**
     * Runs after onCreateView, so binding is ready. Observers are registered last, and LiveData
     * that already holds a value redraws the views right after the listeners are attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarVisible(true)
        setUpViews()
        observeViewModel(view)
    }

    override fun getLayoutResId(): Int = R.id.ABGestureSettingsFragment

    /**
     * The base class applies no top margin here, because onInsetsChanged puts the inset on
     * gestureTitle instead.
     */
    override fun shouldApplyTopMargin(): Boolean = false

    /**
     * Needs binding to be set, so it must only run after onCreateView. The title's margin params
     * are changed in place to the new inset, e.g. topInset 48 gives topMargin 48.
     */
    override fun onInsetsChanged(topInset: Int, bottomInset: Int) {
        // set top margin on view
        val layoutParams = binding.gestureTitle.layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.topMargin = topInset
    }

    companion object { private const val TAG = "ABGestureSettingsFragment" }
}
