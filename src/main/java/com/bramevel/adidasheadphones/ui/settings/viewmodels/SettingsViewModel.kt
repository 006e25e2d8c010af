/*
 * The settings activity's shared view model, written from its callers (SettingsActivity,
 * BaseSettingsFragment, the settings list adapter and the settings screens). It builds the main
 * list from the connected headset's features, follows the connection and update state, and turns
 * row taps and screen requests into navigation events that BaseSettingsFragment carries out:
 * Directions for an action of the current screen, a destination id for a screen reached from
 * several places, 0 to close the activity. The current screen is the one SettingsActivity reports
 * through setState. Snackbar, dialog and browser requests go out as one-shot events.
 */
package com.bramevel.adidasheadphones.ui.settings.viewmodels

import android.app.Application
import android.content.pm.PackageManager
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.navigation.NavDirections
import app.support.ConnectionChecker
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.home.DeviceFeatureController
import com.bramevel.adidasheadphones.model.settings.SettingsItem
import com.bramevel.adidasheadphones.model.settings.SettingsItem.SettingId
import com.bramevel.adidasheadphones.model.settings.SettingsItem.SettingRowType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABTypeSettingRow
import com.bramevel.adidasheadphones.model.settings.appconnections.ConnectionsType
import com.bramevel.adidasheadphones.ui.settings.SettingsFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.AboutThisAppFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.AboutThisAppItem
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.BrowserItem
import com.bramevel.adidasheadphones.ui.settings.aboutThisApp.NavigationItem
import com.bramevel.adidasheadphones.ui.settings.actionbutton.ABGestureSettingsFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.actionbutton.ABSettingsFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.actionbutton.CustomActionDetailedFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.actionbutton.CustomActionSettingsFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.actionbutton.CustomActionSettingsPagerFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.isRuntasticSupported
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.needsOverlayPermission
import com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify.CAspotifyListFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.actionbutton.spotify.SpotifyListFragmentDirections
import com.bramevel.adidasheadphones.ui.settings.help.HelpAction
import com.bramevel.adidasheadphones.ui.utils.events.Event
import com.bramevel.adidasheadphones.ui.utils.events.Navigation
import com.bramevel.adidasheadphones.utils.isValid
import com.bramevel.bleprotocol.connectionservice.api.FeatureManager
import com.bramevel.bleprotocol.connectionservice.api.SdkFeature
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import device.DeviceConnectionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    private val connectionController = BleConnectionController(application)
    private val featureController = DeviceFeatureController(application)
    private val preferences = CommonPreferences(application)
    private val disposables = CompositeDisposable()

    /** The destination id of the screen on show, as SettingsActivity reports it. */
    private var currentScreen = R.id.settingsFragment

    /** True when the headset's button configuration has a fifth action: the Spotify Tap slot. */
    private var spotifyTap = false

    /** The current subscription to the headset's button configuration. */
    private var buttonConfigDisposable: Disposable? = null

    /** Rows of the main list; rebuilt from the connected device before disconnectedState changes. */
    var settingsList: List<SettingsItem> = buildSettingsList()
        private set

    /** True while no headset is connected: the device rows are then disabled. */
    val disconnectedState = MutableLiveData<Boolean>()

    /** True when a firmware update is available for the connected headset. */
    val deviceFlag = MutableLiveData<Boolean>()

    val navigationEvents = MutableLiveData<Event<Navigation>>()

    /** A web page to open (the chosen device's user manual). */
    val aboutUsLink = MutableLiveData<Event<Uri>>()

    /** Set to true to start the Spotify login. */
    val spotifyConnected = MutableLiveData<Boolean>()

    /** Posted when a running action is set but the running app is missing. */
    val updateEvent = MutableLiveData<Unit>()

    val noInternetEvent = MutableLiveData<Event<Unit>>()
    val noSpotifyEvent = MutableLiveData<Event<Unit>>()
    val dismissSnackbarEvent = MutableLiveData<Unit>()
    val showRuntasticDialogEvent = MutableLiveData<Event<Unit>>()
    val finishActivity = MutableLiveData<Boolean>()

    val deviceName: String?
        get() = connectionController.getConnectedDevice()?.deviceName

    init {
        disconnectedState.value = connectionController.isConnected() != true
        disposables.add(
            connectionController.observeServiceStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bound -> if (bound) observeDevice() }, { })
        )
    }

    private fun observeDevice() {
        observeButtonConfig()
        connectionController.observeConnectionState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ onConnectionStateChanged(it) }, { })
            ?.let { disposables.add(it) }
        featureController.observeUpdateAvailable()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ deviceFlag.value = it }, { })
            ?.let { disposables.add(it) }
    }

    private fun onConnectionStateChanged(state: BLEDevice.ConnectionState) {
        val disconnected = state != BLEDevice.ConnectionState.CONNECTED
        if (disconnectedState.value != disconnected) {
            if (!disconnected) observeButtonConfig()
            settingsList = buildSettingsList()
            disconnectedState.value = disconnected
        }
    }

    /** Reads the button configuration; as the earbuds' touch-control presets read it, more than four actions mean Spotify Tap. */
    private fun observeButtonConfig() {
        val gatt = connectionController.getService()?.getGattWrapper() ?: return
        buttonConfigDisposable?.let { disposables.remove(it) }
        disposables.add(
            gatt.observeActionButtonConfigState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ config ->
                    spotifyTap = config.abConfigs.any { it.actions.size > 4 }
                    settingsList = buildSettingsList()
                    disconnectedState.value = disconnectedState.value
                }, { })
                .also { buttonConfigDisposable = it }
        )
        gatt.resetActionButtonConfiguration()
    }

    private fun buildSettingsList(): List<SettingsItem> {
        val list = ArrayList<SettingsItem>()
        val device = connectionController.getConnectedDevice() ?: preferences.getCurrentDevice()
        if (device != null) {
            list.add(SettingsItem(SettingId.SECTION_DEVICE, SettingRowType.SECTION, device.deviceName))
            deviceRows(device).forEach { (id, name) ->
                list.add(SettingsItem(id, SettingRowType.DEVICE_ITEM, text(name)))
            }
        }
        list.add(SettingsItem(SettingId.SECTION_GENERAL, SettingRowType.SECTION, text(R.string.settings_section_general_uc)))
        listOf(
            SettingId.ABOUT_THIS_APP to R.string.settings_about_this_app_uc,
            SettingId.APP_CONNECTIONS to R.string.settings_app_connections_uc,
            SettingId.NEWSLETTER to R.string.newsletter_title_uc,
            SettingId.QUALITY_PROGRAM to R.string.anonymous_data_title_uc,
            SettingId.HELP to R.string.help_title_uc,
        ).forEach { (id, name) -> list.add(SettingsItem(id, SettingRowType.GENERAL_ITEM, text(name))) }
        return list
    }

    /** The device rows the headset's features allow, in list order. */
    private fun deviceRows(device: BLEDevice): List<Pair<SettingId, Int>> {
        val features = FeatureManager()
        fun has(feature: SdkFeature) = features.isFeatureSupported(device.deviceType, feature)
        val rows = ArrayList<Pair<SettingId, Int>>()
        rows.add(SettingId.ABOUT_THIS_DEVICE to R.string.about_this_device_title_uc)
        if (has(SdkFeature.EQ_TABS)) {
            rows.add(SettingId.EQUALIZER_SETTINGS to R.string.appwide_equalizer_uc)
        } else if (connectionController.supportsFeature(device, 536870912L)) {
            rows.add(SettingId.EQUALIZER to R.string.appwide_equalizer_uc)
        }
        // As the home screen's action-button tile: 1048576 is the action button, 2097152 its assistant.
        if (connectionController.supportsFeature(device, 1048576L)) {
            rows.add(SettingId.ACTION_BUTTON to R.string.appwide_action_button_uc)
        } else if (has(SdkFeature.ACTION_BUTTON_CONFIG)) {
            rows.add(
                if (has(SdkFeature.TOUCH_INTERFACE_LOCK)) SettingId.CUSTOM_ACTIONS_PAGER to R.string.settings_custom_actions_uc
                else SettingId.CUSTOM_ACTIONS to R.string.settings_custom_actions_uc
            )
        }
        // The home screen's touch-control tile shows for the same feature.
        if (connectionController.supportsFeature(device, 562949953421312L)) {
            rows.add(SettingId.TOUCH_CONTROL to R.string.settings_touch_control_uc)
        }
        if (spotifyTap) rows.add(SettingId.SPOTIFY_TAP to R.string.settings_spotify_tap_uc)
        if (has(SdkFeature.ANC_NOISE_CANCELLING_LEVEL) || has(SdkFeature.ANC_TRANSPARENCY_VALUE)) {
            rows.add(SettingId.NOISE_CONTROL to R.string.noise_control_setting_uc)
        }
        if (has(SdkFeature.UI_SOUNDS)) rows.add(SettingId.INTERACTION_SOUNDS to R.string.settings_interaction_sounds_uc)
        if (has(SdkFeature.AUTO_PLAY_PAUSE)) rows.add(SettingId.AUTO_PAUSE_RESUME to R.string.settings_auto_play_pause_uc)
        if (has(SdkFeature.ECO_CHARGING)) rows.add(SettingId.ECO_CHARGING to R.string.settings_eco_charging_uc)
        if (connectionController.supportsFeature(device, 1099511627776L)) {
            rows.add(SettingId.BATTERY_PRESERVATION to R.string.battery_preservation_navigation_title_uc)
        }
        if (DeviceConnectionManager(getApplication()).isSolarChargingSupported()) {
            rows.add(SettingId.POWERFOYLE to R.string.settings_powerfoyle_uc)
        }
        rows.add(SettingId.SOFTWARE_UPDATE to R.string.software_update_title_uc)
        return rows
    }

    private fun text(resId: Int): String = getApplication<Application>().getString(resId)

    fun setState(screenId: Int) {
        currentScreen = screenId
    }

    fun getDeviceType(): BLEDevice.Type? = connectionController.getConnectedDevice()?.deviceType

    /** True when the connected headset has one action button (not one per earbud). */
    fun isActionButtonFeatureEnabled(): Boolean = connectionController.isFeatureSupported(1048576L)

    private fun navigate(directions: NavDirections) {
        navigationEvents.value = Event(Navigation.Destination(directions))
    }

    private fun navigateToId(destinationId: Int) {
        navigationEvents.value = Event(Navigation.Message(destinationId))
    }

    fun onSettingClicked(settingId: SettingId) {
        val directions = when (settingId) {
            SettingId.ABOUT_THIS_DEVICE, SettingId.DEVICE_NAME -> SettingsFragmentDirections.actionToAboutThisDevice()
            SettingId.EQUALIZER -> SettingsFragmentDirections.actionToEq()
            SettingId.EQUALIZER_SETTINGS -> SettingsFragmentDirections.actionToEqSettings()
            SettingId.ACTION_BUTTON -> SettingsFragmentDirections.actionToAbSettings()
            SettingId.CUSTOM_ACTIONS -> SettingsFragmentDirections.actionToCustomActionSettings()
            SettingId.CUSTOM_ACTIONS_PAGER -> SettingsFragmentDirections.actionToCustomActionSettingsPager()
            SettingId.TOUCH_CONTROL -> SettingsFragmentDirections.actionToTouchControl()
            SettingId.NOISE_CONTROL -> SettingsFragmentDirections.actionToNoiseControlSettings()
            SettingId.INTERACTION_SOUNDS -> SettingsFragmentDirections.actionToInteractionSounds()
            SettingId.AUTO_PAUSE_RESUME -> SettingsFragmentDirections.actionToAutoPlayPauseSettings()
            SettingId.ECO_CHARGING -> SettingsFragmentDirections.actionToEcoCharging()
            SettingId.BATTERY_PRESERVATION -> SettingsFragmentDirections.actionToBatteryPreservation()
            SettingId.POWERFOYLE -> SettingsFragmentDirections.actionToPowerFoyleMain()
            SettingId.SPOTIFY_TAP -> SettingsFragmentDirections.actionToSpotifyTapSettings()
            SettingId.SOFTWARE_UPDATE -> SettingsFragmentDirections.actionToUpdateCheck()
            SettingId.ABOUT_THIS_APP -> SettingsFragmentDirections.actionToAboutThisApp()
            SettingId.APP_CONNECTIONS -> SettingsFragmentDirections.actionToAppConnection()
            SettingId.NEWSLETTER -> SettingsFragmentDirections.actionToNewsletterSettings()
            SettingId.QUALITY_PROGRAM -> SettingsFragmentDirections.actionToQualityProgramSettings()
            SettingId.HELP -> SettingsFragmentDirections.actionToHelp()
            else -> return
        }
        navigate(directions)
    }

    fun aboutThisAppItemClicked(item: AboutThisAppItem) {
        when (item) {
            is NavigationItem -> navigate(item.navDirection)
            is BrowserItem -> navigate(AboutThisAppFragmentDirections.actionToWebView(R.string.settings_about_us_uc, item.url.toString()))
            else -> {}
        }
    }

    /** The Spotify row opens its details while the login is valid, else the connect screen. */
    fun appConnectionsItemClick(type: ConnectionsType) {
        when {
            !ConnectionChecker.isConnected(getApplication()) -> noInternetEvent.value = Event(Unit)
            type == ConnectionsType.SPOTIFY && isValid(preferences.getSpotifyToken()) ->
                navigateToId(R.id.connectedSpotifyFragment)
            type == ConnectionsType.SPOTIFY -> navigateToId(R.id.connectSpotifyFragment)
        }
    }

    fun openHelpItem(action: HelpAction) {
        when (action) {
            is HelpAction.OpenDeviceSelection -> navigateToId(R.id.helpDeviceSelectionSettingsFragment)
            is HelpAction.DeviceSelected -> aboutUsLink.value = Event(Uri.parse(action.headphones.userManualUrl))
        }
    }

    fun showPrivacyPolicy() = navigateToId(R.id.PrivacyPolicySettingsFragment)

    /** The update is starting: the installing screen follows its progress. */
    fun onDeviceConnected() = navigateToId(R.id.updateInstallingFragment)

    fun openUpdateInstalled() = navigateToId(R.id.updateCompleteFragment)

    fun openUpdateCheckFromInstalling() = navigateToId(R.id.updateCheckFragment)

    /** Back from a screen that may show a snackbar: the snackbar goes with it. */
    fun retry() {
        dismissSnackbarEvent.value = Unit
    }

    /**
     * The Google Assistant row opens its information page the first time it is chosen.
     */
    fun updateRow(row: ABTypeSettingRow) {
        if (row.id == ABTypeSettingRow.RowId.GOOGLE_VA && !preferences.isGaAlreadyShown()) {
            navigate(ABSettingsFragmentDirections.toGoogleAssistantFragment())
        }
    }

    /**
     * A generic Spotify or running action was picked on the gesture or custom-action screen.
     * Spotify needs the internet, the Spotify app and a valid login (else the app connections
     * screen opens); running needs the running app (else its store page screen opens).
     */
    fun selectAction(action: ABActionType) {
        val onGestureScreen = currentScreen == R.id.ABGestureSettingsFragment
        when (action) {
            ABActionType.SPOTIFY_GENERIC -> when {
                !ConnectionChecker.isConnected(getApplication()) -> noInternetEvent.value = Event(Unit)
                !isSpotifyInstalled() -> noSpotifyEvent.value = Event(Unit)
                !isValid(preferences.getSpotifyToken()) -> navigate(
                    if (onGestureScreen) ABGestureSettingsFragmentDirections.toAppConnectionFragment()
                    else CustomActionDetailedFragmentDirections.toAppConnectionFragment()
                )
                else -> dismissSnackbarEvent.value = Unit
            }
            ABActionType.ADIDAS_GENERIC -> if (!isRuntasticSupported(getApplication())) {
                navigate(
                    if (onGestureScreen) ABGestureSettingsFragmentDirections.toRuntasticNotFoundFragment()
                    else CustomActionDetailedFragmentDirections.toRuntasticNotFoundFragment()
                )
            }
            else -> {}
        }
    }

    /**
     * Whether a running action can be set now: the running app must be installed (else the
     * activity says so) and, as it draws over other apps, that permission granted. Without it the
     * action waits, and with showDialog the dialog that asks for the permission is shown.
     */
    fun checkConnection(showDialog: Boolean): Boolean {
        if (!isRuntasticSupported(getApplication())) {
            updateEvent.value = Unit
            return false
        }
        val granted = !needsOverlayPermission(getApplication())
        if (!granted && showDialog) {
            showRuntasticDialogEvent.value = Event(Unit)
        }
        return granted
    }

    /**
     * Moves on from the current action screen: a gesture row to its settings, a custom action row
     * to its details, a Spotify content type to its list (online only), a picked Spotify entry back
     * to the screen it was picked for.
     */
    fun commit() {
        when (currentScreen) {
            R.id.ABSettingsFragment -> navigateToId(R.id.action_ABSettingsFragment_to_ABGestureSettingFragment)
            R.id.customActionSettingsFragment -> navigate(CustomActionSettingsFragmentDirections.toCustomActionDetailedFragment())
            R.id.customActionSettingsPagerFragment -> navigate(CustomActionSettingsPagerFragmentDirections.toCustomActionDetailedFragment())
            R.id.ABGestureSettingsFragment, R.id.customActionDetailedFragment ->
                if (!ConnectionChecker.isConnected(getApplication())) {
                    noInternetEvent.value = Event(Unit)
                } else if (currentScreen == R.id.ABGestureSettingsFragment) {
                    navigate(ABGestureSettingsFragmentDirections.toSpotifyListFragment())
                } else {
                    navigate(CustomActionDetailedFragmentDirections.toCAspotifyListFragment())
                }
            R.id.SpotifyListFragment -> navigate(SpotifyListFragmentDirections.toAbGestureSettings(0))
            R.id.CAspotifyListFragment -> navigate(CAspotifyListFragmentDirections.toCustomActionDetailedFragment())
        }
    }

    private fun isSpotifyInstalled(): Boolean = try {
        getApplication<Application>().packageManager.getPackageInfo(SPOTIFY_PACKAGE, 0)
        true
    } catch (notInstalled: PackageManager.NameNotFoundException) {
        false
    }

    override fun onCleared() {
        disposables.clear()
    }

    private companion object {
        const val SPOTIFY_PACKAGE = "com.spotify.music"
    }
}
