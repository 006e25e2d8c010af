/*
 * Drives the home screen for a connected headphone: battery levels, now-playing info and playback
 * buttons, the ANC toggle, a grid of feature tiles, the solar charging donut with its collapse and
 * expand animation, and a firmware update banner. onCreateView inflates the binding, and
 * onViewCreated then registers LiveData observers on activity-scoped view models. From then on,
 * each observer callback pushes fresh values into the views. Tile clicks open a bottom sheet modal
 * or start SettingsActivity with a route number, and the last opened sheet is kept so that modal
 * events and onPause can act on it. Every view access goes through the lateinit binding, so
 * nothing here may run before onCreateView has assigned it.
 */
package com.bramevel.adidasheadphones.ui.home

import android.animation.Animator
import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager

import com.sydalio.android.Sydalio
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.utils.ImageType
import com.bramevel.adidasheadphones.databinding.FragmentHomeBinding
import com.bramevel.adidasheadphones.model.battery.DeviceBatteryType
import com.bramevel.adidasheadphones.service.foreground.AdidasForegroundService
import com.bramevel.adidasheadphones.ui.home.adapters.HomeTilesAdapter
import com.bramevel.adidasheadphones.ui.home.onboarding.BaseOnboardingFragment
import com.bramevel.adidasheadphones.ui.home.viewmodels.ActionButtonTileViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.ActionButtonViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.ShowDetailedSolarView
import com.bramevel.adidasheadphones.ui.home.viewmodels.EqPresetTileViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.HomeViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.ModalEvent
import com.bramevel.adidasheadphones.ui.home.viewmodels.SolarChargingViewModel
import com.bramevel.adidasheadphones.ui.modal.CAModalFragment
import com.bramevel.adidasheadphones.ui.modal.EQModalFragment
import com.bramevel.adidasheadphones.ui.modal.EQSettingsModalFragment
import com.bramevel.adidasheadphones.ui.modal.PreviousDevicesFragment
import com.bramevel.adidasheadphones.ui.modal.SolarModalFragment
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.isRuntasticAvailable
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.RuntasticDialog
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.ABViewModel
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.ActionButtonRevertable
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel
import com.bramevel.adidasheadphones.ui.utils.animation.setAlphaAnimated
import com.bramevel.adidasheadphones.ui.utils.animation.setImageWithFade
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade
import com.bramevel.adidasheadphones.ui.utils.isTouchInsideView
import com.bramevel.adidasheadphones.ui.utils.showNeutralToast
import com.bramevel.adidasheadphones.ui.views.donut.DonutDirection
import com.bramevel.adidasheadphones.ui.views.donut.DonutSection
import com.bramevel.adidasheadphones.utils.setActionBarVisible
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.AudioControlCommand
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.SongInfo
import com.bramevel.uicomponents.anctoggle.ANCToggle

import app.battery.model.BatteryStatus
import app.battery.model.EarbudsBattery
import app.battery.model.EarbudsWithCaseBattery
import app.battery.model.SingleBattery
import app.tiles.FeatureTile
import app.tiles.SolarDataUI

import com.bramevel.adidasheadphones.ui.utils.events.Event

import timber.log.Timber

import kotlin.math.log10

class HomeFragment : BaseOnboardingFragment() {
    override fun getDestinationId(): Int {
        return R.id.homeFragment
    }

    /**
     * Stays null until setupTilesList finds a non-null application. refreshTileStates reads the
     * tile view models through it on every resume.
     */
    private var tilesAdapter: HomeTilesAdapter? = null
    /**
     * Set once the tile grid has laid out one child per tile, so the connecting observer in
     * setupTilesList is attached only once even though the layout listener fires on every pass.
     */
    private var tilesLaidOut = false
    /**
     * Changes only when updatePlaybackState gets PLAY or PAUSE back from the view model. The
     * play/pause click reads it to decide which command to send, so the button never flips its own
     * state locally.
     */
    private var isPlaying = false
    /**
     * Created by setupRuntasticDialog once the headset is connected. showDialog shows or
     * dismisses it, and while it is null those calls do nothing.
     */
    private var progressDialog: RuntasticDialog? = null
    /**
     * Holds the most recently opened sheet, whether from the up button or a tile. Opening an
     * unknown tile replaces it with null, after which modal events and onPause no longer reach any
     * earlier sheet.
     */
    private var bottomSheet: BottomSheetDialogFragment? = null

    /**
     * All four view models are scoped to the activity, so other fragments of the same activity
     * share their state and it survives recreation of this fragment's view.
     */
    private val homeViewModel: HomeViewModel by activityViewModels()
    private val abViewModel: ABViewModel by activityViewModels()
    private val caViewModel: CAViewModel by activityViewModels()
    private val solarViewModel: SolarChargingViewModel by activityViewModels()

    /**
     * Built on first access from binding.homeScreen, so it must not be read before onCreateView.
     * It starts with empty text; onSolarClicked supplies the message before showing it.
     */
    private val solarChargingDisabledSnackbar: Snackbar by lazy {
        val snackbar =
            Snackbar.make(binding.homeScreen, "", Snackbar.LENGTH_SHORT).apply {
                val params =
                    (view.layoutParams as CoordinatorLayout.LayoutParams).apply {
                        // Show the snack on top
                        gravity = Gravity.TOP
                        // The top margin equals the nav bar height, which places the snackbar just
                        // under the bar instead of over it.
                        topMargin = (resources.getDimension(R.dimen.nav_bar_height)).toInt()
                    }
                view.layoutParams = params
                animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
                setBackgroundTint(
                    ContextCompat.getColor(
                        view.context,
                        R.color.notification_blue
                    )
                )
                setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.black
                    )
                )
                setActionTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.black
                    )
                )
            }

        // Keeps isSnackbarShown in step with the snackbar's real state, which onSolarClicked
        // relies on to avoid showing it twice.
        snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
            override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                isSnackbarShown = false
            }

            override fun onShown(transientBottomBar: Snackbar?) {
                isSnackbarShown = true
            }
        })

        return@lazy snackbar
    }

    private var isSnackbarShown: Boolean = false

    /**
     * The solar collapse or expand animation currently in progress, if any. animateSolar ends it
     * before building a replacement.
     */
    private var solarAnimator: AnimatorSet? = null

    private lateinit var binding: FragmentHomeBinding

    /**
     * The last banner returned by showNeutralToast. showFirmwareUpdateBanner reuses it to avoid
     * stacking banners and to remove it again.
     */
    private var firmwareBanner: Snackbar? = null

    /**
     * No callbacks are posted in this class, but onDestroy still clears every pending callback and
     * message on this main-looper handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun setHomeImage(imageRes: Int) {
        binding.apply {
            home.homeHeadphones.setImageResource(imageRes)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupChartTouchListener() {

        // Returns without installing a listener when the view does not exist yet or holds no chart
        // with this id.
        val chart = view?.findViewById<LineChart>(R.id.historicChart) ?: return

        // clear the chart highlight when touching outside the chart
        binding.home.touchInterceptor.setOnTouchListener { v, event ->
            if (solarViewModel.connected.value == true) {
                if (!isTouchInsideView(event, chart)) {
                    chart.highlightValue(null, true)
                }
            }
            // Returning false never consumes the touch, so scrolling and clicks underneath keep
            // working while the interceptor watches.
            false
        }
    }

    private fun observeLiveData(view: View) {
        with(viewModel) {
            modalEvent.observe(viewLifecycleOwner, ::handleNavEvent)
            toolbarTitle.observe(viewLifecycleOwner, ::updateToolbarTitle)
            connectedEvent.observe(viewLifecycleOwner, ::onConnectedChanged)
            foregroundServiceEvents.observe(viewLifecycleOwner, ::onForegroundServiceEvent)
        }

        observeHomeState()

        // The simplified flag drives onSolarLayoutVisibility (the top net-difference row). The
        // enabled flag drives onSimplifiedLayoutChanged, which swaps the detailed rows for the
        // simplified one.
        with(solarViewModel) {
            solarState.observe(viewLifecycleOwner, ::updateSolarData)
            donutState.observe(viewLifecycleOwner, ::onNetDifferenceChanged)
            simplified.observe(viewLifecycleOwner, ::onSolarLayoutVisibility)
            enabled.observe(viewLifecycleOwner, ::onSimplifiedLayoutChanged)
            connected.observe(viewLifecycleOwner, ::onSolarStatusChanged)
        }
    }

    /**
     * When true, the solar block is shown and made clickable. When false, it is hidden and its
     * click listener is removed so a gone view holds no reference to the handler.
     */
    private fun onSolarStatusChanged(solarOn: Boolean) {
        with(binding.home.solar) {
            if (solarOn) {
                root.visibility = View.VISIBLE
                root.setOnClickListener(::onSolarClicked)
            } else {
                root.visibility = View.GONE
                root.setOnClickListener(null)
                animateSolar(false, false)
            }
        }
    }

    /**
     * Exactly one of the two sets is visible at a time. For example, true hides the gain, divider,
     * drain and both net-difference views and shows only the simplified layout.
     */
    private fun onSimplifiedLayoutChanged(simplified: Boolean) {
        with(binding.home.solar) {
            gainValue.isVisible = !simplified
            gainDrainDivider.isVisible = !simplified
            drainValue.isVisible = !simplified
            netDifferenceTitle.isVisible = !simplified
            netDifferenceValue.isVisible = !simplified
            simplifiedNetDifferenceLayout.isVisible = simplified
        }
    }

    private fun onSolarLayoutVisibility(simplified: Boolean) {
        with(binding.home.solar.topNetDifferenceLayout) {
            isVisible = simplified
        }
    }

    /**
     * isSelected chooses collapse over expand. animateTransition set to false makes animateSolar jump
     * straight to the end state.
     */
    private fun onNetDifferenceChanged(data: ShowDetailedSolarView) {
        animateSolar(data.isSelected, data.animateTransition)
    }

    private fun updateSolarData(data: SolarDataUI) {

        with(binding.home.solar) {

            Sydalio.setTextValue(gainValue, data.gainDisplay)
            Sydalio.setTextValue(drainValue, data.drainDisplay)

            Sydalio.setTextValue(netDifferenceTitle, data.netDifferenceLabelText)
            Sydalio.setTextValue(netDifferenceValue, data.netDifferenceDisplay)

            topNetDifferenceIcon.setImageDrawable(data.icon)
            // The icon view is hidden whenever the state carries no icon, so a null drawable
            // leaves no empty gap.
            topNetDifferenceIcon.isVisible = data.icon != null

            Sydalio.setTextValue(topNetDifferenceTitle, data.hintText)
            Sydalio.setTextValue(topNetDifferenceValue, data.netDifferenceSignedText)

            simplifiedNetDifferenceImage.setImageDrawable(data.trendIcon)
            Sydalio.setTextValue(simplifiedNetDifferenceText, Sydalio.getStringForView(this@HomeFragment, data.simplifiedLabelResId))

            // Log scaling keeps large values from dwarfing small ones, and the +1 keeps zero
            // defined. For example, a net difference of 0 gives log10(1)=0, 9 gives 1.0, and 20
            // gives log10(21)≈1.32, exactly the cap set below.
            val normalizedSolarValue = log10((data.netDifference + 1).toDouble()).toFloat()

            // Gaining draws a single yellow "gain" arc clockwise; otherwise a single white "drain"
            // arc runs anticlockwise. Both use the same cap, so equal magnitudes reach the same
            // fraction of the ring.
            if (data.isGaining()) {
                solarChart.apply {
                    setDirection(DonutDirection.CLOCKWISE)
                    setCap(log10(21F))
                    update(
                        listOf(
                            DonutSection(
                                "gain",
                                ContextCompat.getColor(requireContext(), R.color.adidasYellow),
                                normalizedSolarValue
                            )
                        )
                    )
                }
            } else {
                solarChart.apply {
                    setDirection(DonutDirection.ANTICLOCKWISE)
                    setCap(log10(21F))
                    update(
                        listOf(
                            DonutSection(
                                "drain",
                                ContextCompat.getColor(requireContext(), R.color.white),
                                normalizedSolarValue
                            )
                        )
                    )
                }
            }

            // This runs on every solar state update that has isNotCharging set, not only on
            // clicks.
            if (data.isNotCharging) {
                solarChargingDisabledSnackbar.dismiss()
            }
        }
    }

    /**
     * With no state yet, or with isNotCharging set, the click goes to the view model. Otherwise
     * the charging-disabled text is applied when present, and the snackbar is shown only if the
     * callback reports it is not already on screen.
     */
    private fun onSolarClicked(view: View) {
        val solar = solarViewModel.solarState.value

        if (solar == null || solar.isNotCharging) {
            solarViewModel.toggleDonut()
        } else {
            // show snackbar with the charging disabled message
            solarViewModel.solarState.value?.chargingDisabledText?.let {
                solarChargingDisabledSnackbar.setText(it)
            }
            if (!isSnackbarShown) {
                solarChargingDisabledSnackbar.show()
            }
        }
    }

    /**
     * The service start runs only when getContentIfNotHandled() returns a value, so a redelivered event does not
     * start it again.
     */
    private fun onForegroundServiceEvent(c: Event<Unit>) {
        c.getContentIfNotHandled()?.run {
            AdidasForegroundService.startService(requireContext())
        }
    }

    /**
     * The host is cast to AppCompatActivity, so a different host type throws. A detached fragment
     * skips the update.
     */
    private fun updateToolbarTitle(title: String) {
        activity?.let {
            getActionBar(it as AppCompatActivity)?.setTitle(title)
        }
    }

    /**
     * On disconnect, the scroll view is reset only when it is scrolled down. On connect, the solar
     * block is re-shown and snapped to the current donut selection without animation, the tiles
     * are built again for the connected device, the Runtastic dialog is set up for it, and the
     * background permission check runs on every reconnect.
     */
    private fun onConnectedChanged(connected: Boolean) {
        if (!connected) {
            // reset scroll position
            binding.scrollView.run {
                if (scrollY > 0) {
                    smoothScrollTo(0, 0)
                }
            }
        } else {
            if (solarViewModel.connected.value == true) {
                with(binding.home.solar) {
                    root.visibility = View.VISIBLE
                }
                solarViewModel.donutState.value?.let {
                    animateSolar(it.isSelected, false)
                }
            }
            setupTilesList(homeViewModel.homeTiles)
            setupRuntasticDialog()

            viewModel.checkBackgroundPermission(requireContext())
        }
    }

    private fun handleNavEvent(c: Event<ModalEvent>) {
        handleModalEvent(c)
    }

    /**
     * getContentIfNotHandled() may yield null, and a null or unlisted event falls through to the warning log.
     */
    private fun handleModalEvent(c: Event<ModalEvent>) {
        when (val event = c.getContentIfNotHandled()) {
            ModalEvent.MODAL_COLLAPSE -> {
                bottomSheet?.dismiss()
            }
            // On disconnect every sheet is treated like a collapse except the previous devices
            // list, which is checked by type.
            ModalEvent.MODAL_COLLAPSE_DISCONNECTED -> {
                val sheet = bottomSheet
                // the previous devices sheet stays open on disconnect
                if (sheet !is PreviousDevicesFragment) {
                    sheet?.dismiss()
                }
            }
            // Returns without change when no sheet is open or its dialog is null. Blocking turns off
            // dragging and cancel on outside touch; allowing turns them back on.
            ModalEvent.MODAL_BLOCK_SLIDING, ModalEvent.MODAL_ALLOW_SLIDING -> {
                val dialog = bottomSheet?.dialog as BottomSheetDialog? ?: return
                val allow = event == ModalEvent.MODAL_ALLOW_SLIDING
                dialog.behavior.isDraggable = allow
                dialog.setCanceledOnTouchOutside(allow)
            }
            else -> {
                Log.w("HomeFragment", "Unhandled navigation event received $event")
            }
        }
    }

    /**
     * Sets the device title and the headphone icon on the action bar, then makes the bar visible.
     */
    private fun setupToolbar() {
        activity?.let {
            getActionBar(it as AppCompatActivity)?.run {
                setTitle(viewModel.getDeviceName())
                setHomeAsUpIndicator(R.drawable.headphones_selector)
                setDisplayHomeAsUpEnabled(true)
            }
        }
        setActionBarVisible(true)
    }

    /**
     * Exactly one of the two action-button sources is observed: abViewModel.permissionRequired
     * when the device has an action button, otherwise caViewModel.runningControlsEnabled. Both end
     * up in showDialog, and the dialog reverts through the same model. The choice waits for the
     * connected headset: a stored one is not known yet when the view is created.
     */
    private fun setupRuntasticDialog() {
        if (progressDialog != null) return
        val viewModel: ActionButtonRevertable = if (homeViewModel.hasActionButton()) abViewModel else caViewModel

        progressDialog = RuntasticDialog(requireActivity(), this, viewModel)
        if (homeViewModel.hasActionButton()) {
            abViewModel.getPermissionRequired().observe(viewLifecycleOwner, ::onDialogRequested)
        } else {
            caViewModel.getRunningControlsEnabled().observe(viewLifecycleOwner, ::onDialogRequestedAlt)
        }
    }

    private fun onDialogRequestedAlt(shouldDisplayDialog: Boolean) {
        showDialog(shouldDisplayDialog)
    }

    private fun onDialogRequested(shouldDisplayDialog: Boolean) {
        showDialog(shouldDisplayDialog)
    }

    /**
     * Does nothing once the fragment is detached. Showing also needs the availability check to
     * pass and a host activity, and it is skipped while the dialog is already showing. A hide
     * request always dismisses.
     */
    private fun showDialog(show: Boolean) {
        if (context == null) {
            return
        }
        if (show) {
            if (isRuntasticAvailable(requireContext()) && activity != null) {
                if (progressDialog?.isShowing == false) {
                    progressDialog?.show()
                }
            }
        } else {
            progressDialog?.dismiss()
        }
    }

    /**
     * Replays the latest sessionReady value on resume. A null value means nothing is known yet, so
     * the banner is left as it is.
     */
    private fun checkFirmwareUpdate() {
        homeViewModel.sessionReady.value?.let {
            showFirmwareUpdateBanner(it)
        }
    }

    /**
     * The settings badge follows every value. The banner is created only when none is stored or
     * the stored one fails the check, so repeated true values do not stack banners; a tap opens
     * settings with route 5. The host must be a HomeActivity or the cast throws.
     */
    private fun showFirmwareUpdateBanner(show: Boolean) {
        Log.d("HomeFragment", "showFirmwareUpdateBanner $show")
        (requireActivity() as HomeActivity).updateSettingsBadge(show)
        if (show) {
            val firmwareBannervisible = (firmwareBanner != null) && firmwareBanner!!.isShown
            if (!firmwareBannervisible) {
                firmwareBanner = showNeutralToast(
                    binding.homeScreen,
                    text = Sydalio.getStringForView(this@HomeFragment, R.string.software_update_available_banner),
                    topMargin = resources.getDimension(R.dimen.nav_bar_height).toInt(),
                    duration = Snackbar.LENGTH_INDEFINITE,
                    drawable = R.drawable.ic_arrow_right,
                    expandClickableArea = true
                ) {
                    startActivity(SettingsActivity.createIntent(requireContext(), 5))
                }
            } else {
                Log.d("HomeFragment", "Banner already shown")
            }
        } else {
            // A false value removes the stored banner; with none stored, nothing happens.
            firmwareBanner?.dismiss()
        }
    }

    /**
     * The up button logs "devices_open" and opens the previous-devices sheet under "sheet_tag",
     * returning true so the event counts as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                homeViewModel.logEvent("devices_open")
                bottomSheet = PreviousDevicesFragment()
                bottomSheet?.show(
                    parentFragmentManager,
                    "sheet_tag"
                )
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * On pause, the stored sheet gets the same call used for MODAL_COLLAPSE.
     */
    override fun onPause() {
        super.onPause()
        bottomSheet?.dismiss()
    }

    /**
     * Each return to the screen re-checks the banner and re-reads the tile states, since they may
     * have changed while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        checkFirmwareUpdate()
        refreshTileStates()
    }

    /**
     * setHasOptionsMenu is needed for onOptionsItemSelected to receive the up button. The binding
     * assigned here is what every later method and the lazy snackbar depend on.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout to obtain binding
        setHasOptionsMenu(true)
        binding = FragmentHomeBinding.inflate(inflater)

        return binding.root
    }

    /**
     * Navigation observers are registered first, so a disconnect redirects even when there is no
     * host activity. Tiles, dialog, battery, solar and ANC setup need the activity, while the
     * player buttons and the chart listener are always installed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeNavigation()
        setupToolbar()
        val hostActivity = activity
        if (hostActivity != null) {
            // made for this view once the headset is connected (setupRuntasticDialog)
            progressDialog = null
            // the connecting observer is attached again for the tile grid of this view
            tilesLaidOut = false
            setupTilesList(homeViewModel.homeTiles)
            setHomeImage(ImageType.HOME.getImage(this@HomeFragment.viewModel.currentDevice()))
            observeLiveData(view)
            setupAncToggle()
        }
        setupPlayerControls()
        setupChartTouchListener()
    }

    private fun setupPlayerControls() {
        with(binding.home) {
            prevButton.setOnClickListener {
                homeViewModel.sendAudioCommand(AudioControlCommand.PREV)
            }

            playPauseButton.setOnClickListener {
                homeViewModel.sendAudioCommand(
                    if (isPlaying)
                        AudioControlCommand.PAUSE
                    else
                        AudioControlCommand.PLAY
                )
            }

            nextButton.setOnClickListener {
                homeViewModel.sendAudioCommand(AudioControlCommand.NEXT)
            }
        }
    }

    /**
     * The grid has two columns, and HomeTileSpanSizeLookup decides how many columns each tile
     * takes. Without an application, no adapter is created and the grid stays empty.
     */
    private fun setupTilesList(homeTiles: ArrayList<FeatureTile>) {
        val layoutManager = GridLayoutManager(context, 2)
        layoutManager.spanSizeLookup = HomeTileSpanSizeLookup(homeTiles)
        activity?.application?.let { application ->
            tilesAdapter = HomeTilesAdapter(application, this, homeTiles) { tile -> handleOnClickEvent(tile) }
            binding.home.tilesList.run {
                overScrollMode = View.OVER_SCROLL_NEVER
                this.layoutManager = layoutManager
                adapter = tilesAdapter
                // This listener fires on every layout pass. The observer is attached only after
                // the grid holds one child per tile, because setTilesEnabled reaches tiles by
                // child position.
                viewTreeObserver.addOnGlobalLayoutListener {
                    if (!tilesLaidOut && childCount == homeTiles.size) {
                        homeViewModel.connecting.observe(viewLifecycleOwner) {
                            setTilesEnabled(it, homeTiles)
                        }
                        tilesLaidOut = true
                    }
                }
            }
        }
    }

    /**
     * When the value is false, every child first switches to its spinner. Then each tile position
     * is made clickable and enabled to match the value, and positions with no child view are
     * skipped.
     */
    private fun setTilesEnabled(enabled: Boolean, homeTiles: ArrayList<FeatureTile>) {
        binding.home.tilesList.run {
            if (!enabled) {
                for (i in 0 until childCount) {
                    setTileLoading(enabled, getChildAt(i))
                }
            }
            for (i in 0 until homeTiles.size) {
                val childAt = getChildAt(i)
                childAt?.run {
                    isClickable = enabled
                    isEnabled = enabled
                }
            }
        }
    }

    /**
     * The two fades cross-fade the tile. With isEnabled true, the value goes to full alpha and the
     * spinner to 0; with false, the spinner shows and the value fades out.
     */
    private fun setTileLoading(isEnabled: Boolean, childAt: View) {
        val viewHolder = binding.home.tilesList.getChildViewHolder(childAt)

        // tiles of view type 5 have no loading state
        if (viewHolder?.itemViewType != 5) {
            val tileValue = childAt.findViewById<TextView>(R.id.tileValue)
            val tileStateSpinner = childAt.findViewById<ProgressBar>(R.id.tileStateSpinner)
            setAlphaAnimated(if (isEnabled) tileValue else tileStateSpinner, 1f)
            setAlphaAnimated(if (!isEnabled) tileValue else tileStateSpinner, 0f)
        }
    }

    /**
     * Only the OFF and MONITOR buttons get custom labels here. A selection is sent to the view
     * model, and the two observers feed the supported mode and the selected button back, so the
     * toggle shows the state the view model holds.
     */
    private fun setupAncToggle() {
        with(binding.home) {
            with(ancToggle) {
                setButtonText(
                    type = ANCToggle.ButtonType.OFF,
                    text = Sydalio.getStringForView(this@HomeFragment.resources, R.string.custom_action_off_uc)
                )

                setButtonText(
                    type = ANCToggle.ButtonType.MONITOR,
                    text = Sydalio.getStringForView(this@HomeFragment.resources, R.string.noise_control_awareness_title_uc)
                )

                addListener(object : ANCToggle.ButtonListener {
                    override fun onButtonSelected(buttonType: ANCToggle.ButtonType) {
                        homeViewModel.setAncMode(buttonType)
                    }
                })
            }

            homeViewModel.ancToggleType.observe(viewLifecycleOwner, ::applySupportedMode)
            homeViewModel.ancButtonType.observe(viewLifecycleOwner, ::applySelectedType)
        }
    }

    private fun applySupportedMode(type: ANCToggle.ToggleType) {
        with(binding.home) {
            with(ancToggle) {
                setSupportedMode(type)
            }
        }
    }

    private fun applySelectedType(type: ANCToggle.ButtonType) {
        with(binding.home) {
            with(ancToggle) {
                setCurrentlySelectedType(type)
            }
        }
    }

    /**
     * During a manual device switch, nothing is read. Each refresh is gated on its feature flag,
     * and each cast expects that adapter slot to hold the named view model type; the method always
     * ends by stopping ANC monitoring.
     */
    private fun refreshTileStates() {
        if (viewModel.isManualConnect()) {
            Log.d("HomeFragment", "Device switch in progress. Skip read!")
            return
        }

        if (homeViewModel.hasEqualizer()) {
            (tilesAdapter?.createViewModel(3) as EqPresetTileViewModel).refresh()
        }

        if (homeViewModel.hasActionButton()) {
            (tilesAdapter?.createViewModel(1) as ActionButtonViewModel).resubscribeGattWrapper()
        }

        if (homeViewModel.hasAudioFeature()) {
            (tilesAdapter?.createViewModel(2) as ActionButtonTileViewModel).refresh()
        }

        homeViewModel.stopAncMonitoring()
    }

    /**
     * Besides battery, this binds the device image, song info, playback state and the banner flag
     * to their handlers.
     */
    private fun observeHomeState() {
        observeBattery()

        with(homeViewModel) {
            deviceImage.observe(viewLifecycleOwner, ::setHomeImage)
            deviceState.observe(viewLifecycleOwner, ::updateNowPlaying)
            audioControlCommand.observe(viewLifecycleOwner, ::updatePlaybackState)
            sessionReady.observe(viewLifecycleOwner, ::onFirmwareBannerChanged)
        }
    }

    private fun onFirmwareBannerChanged(show: Boolean) {
        showFirmwareUpdateBanner(show)
    }

    /**
     * Only PAUSE and PLAY change isPlaying and choose the text and icon. PLAY shows the pause icon
     * because the button's next action is pause, and PAUSE shows the play icon; other commands
     * change nothing shown.
     */
    private fun updatePlaybackState(command: AudioControlCommand) {
        var titleId = 0
        var iconId = 0

        when (command) {
            AudioControlCommand.PAUSE -> {
                isPlaying = false
                iconId = R.drawable.ic_play
                titleId = R.string.home_player_status_not_playing_uc
            }
            AudioControlCommand.PLAY -> {
                isPlaying = true
                iconId = R.drawable.ic_pause
                titleId = R.string.home_player_status_playing_uc
            }
            // NEXT and PREVIOUS leave the playback state, and what shows it, as it is.
            else -> return
        }

        val statusText = Sydalio.getStringForView(resources, titleId)

        with(binding.home) {
            setTextWithFade(nowPlayingPlaybackState, statusText)
            setImageWithFade(playPauseButton, ResourcesCompat.getDrawable(resources, iconId, null))
        }
    }

    /**
     * A null title or artist leaves the previous text in place instead of clearing it.
     */
    private fun updateNowPlaying(songInfo: SongInfo) {
        songInfo.title?.let { title ->
            setTextWithFade(binding.home.nowPlayingInfoTitle, title)
        }

        songInfo.artist?.let { artist ->
            setTextWithFade(binding.home.nowPlayingInfoDescription, artist)
        }
    }

    /**
     * Analytics are logged first. Two feature ids open settings, and every other id is passed to
     * openModal.
     */
    private fun handleOnClickEvent(tile: FeatureTile) {
        trackTileAnalytics(tile)
        if (tile.featureId == 1048576L || tile.featureId == 562949953421312L) {
            openSettings(tile.featureId)
        } else {
            openModal(tile.featureId)
        }
    }

    /**
     * Only the listed ids log an event, and two different ids share the custom action event. Any
     * other id returns before logging.
     */
    private fun trackTileAnalytics(tile: FeatureTile) {
        val event = when (tile.featureId) {
            8388608L -> {
                "home_eq_open"
            }
            536870912L, 562949953421312L -> {
                "home_custom_action_open"
            }
            else -> return
        }
        homeViewModel.logEvent(event)
    }

    /**
     * An unknown id logs a warning and stores null, so nothing is shown. Every sheet is shown
     * under "sheet_tag".
     */
    private fun openModal(featureId: Long) {
        bottomSheet = when (featureId) {
            549755813888L -> {
                SolarModalFragment()
            }
            8388608L -> {
                EQModalFragment()
            }
            8796093022208L -> {
                EQSettingsModalFragment()
            }
            536870912L -> {
                CAModalFragment()
            }
            else -> {
                Log.w("HomeFragment", "Tile click for featureId not handled: $featureId")
                null
            }
        }
        bottomSheet?.show(parentFragmentManager, "sheet_tag")
    }

    /**
     * Maps the feature id to a settings route. An id without a route returns before any activity
     * is started.
     */
    private fun openSettings(featureId: Long) {
        val route = when (featureId) {
            1048576L -> 1
            562949953421312L -> 4
            else -> {
                Log.w("HomeFragment", "Not a valid feature to show settings on tile click: $featureId")
                return
            }
        }
        startActivity(
            SettingsActivity.createIntent(requireContext(), route)
        )
    }

    /**
     * Does nothing unless the solar panel reports connected. A running animator is ended first,
     * which settles its views and fires its end listener before the new one starts.
     */
    private fun animateSolar(selected: Boolean, isAnimating: Boolean) {
        if (solarViewModel.connected.value != true) {
            // only animate while the solar panel is connected
            return
        }

        if (solarAnimator?.isRunning == true) {
            solarAnimator?.end()
        }

        val appLogo = binding.home.homeHeadphones
        val solarContent = binding.home.solar

        solarAnimator =
            if (selected) {
                HeadphoneAnimations.createCollapseAnimator(
                    appLogo,
                    solarContent.topNetDifferenceLayout,
                    solarContent.gainValue,
                    solarContent.gainDrainDivider,
                    solarContent.drainValue,
                    solarContent.simplifiedNetDifferenceLayout,
                    solarContent.netDifferenceTitle,
                    solarContent.solarChart,
                    solarContent.netDifferenceValue
                )
            } else {
                HeadphoneAnimations.createExpandAnimator(
                    appLogo,
                    solarContent.topNetDifferenceLayout,
                    solarContent.gainValue,
                    solarContent.gainDrainDivider,
                    solarContent.drainValue,
                    solarContent.simplifiedNetDifferenceLayout,
                    solarContent.netDifferenceTitle,
                    solarContent.solarChart,
                    solarContent.netDifferenceValue
                )
            }

        // Every finished animation asks the view model to refresh the donut, including one ended
        // at once.
        solarAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                solarViewModel.refreshDonut()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationStart(animation: Animator) {}
        }
        )

        solarAnimator?.start()

        // With isAnimating false, the animator is started and ended in the same call, jumping the
        // views to their final values while still firing onAnimationEnd.
        if (!isAnimating) {
            solarAnimator?.end()
        }
    }

    /**
     * The loading state goes to all three battery views, whatever the device type.
     */
    private fun setBatteryLoading(isLoading: Boolean) {
        with(binding.home.batteryLevel) {
            batteryLeft.setLoading(isLoading)
            batteryRight.setLoading(isLoading)
            batteryCase.setLoading(isLoading)
        }
    }

    /**
     * The battery info subtype decides which views are updated; a single battery touches only the
     * left view. Any other subtype changes nothing.
     */
    private fun updateBatteryStatus(batteryStatus: BatteryStatus) {
        with(binding.home.batteryLevel) {
            val isConnected = batteryStatus.isConnected
            when (val batteryInfo = batteryStatus.battery) {
                is SingleBattery -> {
                    batteryLeft.updateBatteryLevel(batteryInfo.level, isConnected)
                }
                is EarbudsBattery -> {
                    batteryLeft.updateBatteryLevel(batteryInfo.left, isConnected)
                    batteryRight.updateBatteryLevel(batteryInfo.right, isConnected)
                }
                is EarbudsWithCaseBattery -> {
                    batteryLeft.updateBatteryLevel(batteryInfo.left, isConnected)
                    batteryRight.updateBatteryLevel(batteryInfo.right, isConnected)
                    batteryCase.updateBatteryLevel(batteryInfo.case, isConnected)
                }
                else -> {
                }
            }
        }
    }

    /**
     * This only makes views visible and sets their titles; none are hidden. A single battery
     * reuses the left view with the general battery title.
     */
    private fun updateBatteryType(type: DeviceBatteryType) {
        with(binding.home.batteryLevel) {
            when (type) {
                DeviceBatteryType.SINGLE -> {
                    batteryLeft.visibility = View.VISIBLE
                    batteryLeft.setTitleText(Sydalio.getStringForView(resources, R.string.appwide_battery_level_uc))
                }
                DeviceBatteryType.EARBUDS -> {
                    batteryLeft.visibility = View.VISIBLE
                    batteryRight.visibility = View.VISIBLE

                    batteryLeft.setTitleText(Sydalio.getStringForView(resources, R.string.appwide_left_uc))
                    batteryRight.setTitleText(Sydalio.getStringForView(resources, R.string.appwide_right_uc))
                }
                DeviceBatteryType.EARBUDS_WITH_CASE -> {
                    batteryLeft.visibility = View.VISIBLE
                    batteryRight.visibility = View.VISIBLE
                    batteryCase.visibility = View.VISIBLE

                    batteryLeft.setTitleText(Sydalio.getStringForView(resources, R.string.left_earbud_mark_uc))
                    batteryRight.setTitleText(Sydalio.getStringForView(resources, R.string.right_earbud_mark_uc))
                    batteryCase.setTitleText(Sydalio.getStringForView(resources, R.string.case_earbud_mark_uc))
                }
                else -> {
                    Timber.d("Unknown battery type")
                }
            }
        }
    }

    private fun observeBattery() {
        with(homeViewModel) {
            batteryInfo.observe(viewLifecycleOwner, ::onBatteryStatusChanged)
            batteryLoading.observe(viewLifecycleOwner, ::onLoadingChanged)
            batteryType.observe(viewLifecycleOwner, ::onBatteryTypeChanged)
        }
    }

    private fun onBatteryTypeChanged(type: DeviceBatteryType) {
        updateBatteryType(type)
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        setBatteryLoading(isLoading)
    }

    private fun onBatteryStatusChanged(batteryStatus: BatteryStatus) {
        updateBatteryStatus(batteryStatus)
    }

    /**
     * A disconnect sends the user to the connecting screen. A search event navigates only when
     * getContentIfNotHandled() returns a value.
     */
    private fun observeNavigation() {
        with(viewModel) {
            connectedEvent.observe(viewLifecycleOwner, ::onConnectionChanged)
            disconnectedEvent.observe(viewLifecycleOwner, ::onSearchNavigation)
        }
    }

    private fun onConnectionChanged(connected: Boolean) {
        if (!connected) {
            navigateToDestination(R.id.action_global_homeConnectingFragment)
        }
    }

    private fun onSearchNavigation(c: Event<Unit>) {
        c.getContentIfNotHandled()?.run {
            navigateToDestination(R.id.action_homeFragment_to_searchingFragment)
        }
    }
}
