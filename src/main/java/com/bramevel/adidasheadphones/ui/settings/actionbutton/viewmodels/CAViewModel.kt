/*
 * Backs the custom action-button settings screen for a pair of earbuds. It follows the BLE service
 * and connection state, and once the device is connected and ready it subscribes to the earbuds'
 * button configuration and in-pocket state. Each received configuration goes into
 * currentConfiguration, which yields a left/right list. The user picks one entry into
 * abDataSelected, and nearly every other LiveData is derived from that entry's long-press action
 * through the transformer functions at the end. User edits (action choice, noise-control toggles,
 * page changes, clearing running actions) rebuild the configuration, publish it locally and write
 * it back through the settings controller, while early selections wait in pendingType and
 * confirm-first actions wait in pendingAction.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.settings.EarbudSettingsController
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABDataType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABType
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABData
import com.bramevel.adidasheadphones.model.settings.actionbutton.EarbudsABConfiguration
import com.bramevel.adidasheadphones.model.settings.actionbutton.NoiseControlTypes
import com.bramevel.adidasheadphones.model.settings.actionbutton.toAbNumber
import com.bramevel.adidasheadphones.service.spotify.GestureAction
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.isRuntasticSupported
import com.bramevel.adidasheadphones.utils.touchcontrols.TouchControlsLegend
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.SerialDisposable
import timber.log.Timber

/**
 * Implements ActionButtonRevertable through clearDisplayedConfig. All LiveData writes use .value,
 * which LiveData requires on the main thread, so every BLE stream is moved there with observeOn
 * before it reaches this class's handlers.
 */
class CAViewModel(context: Application) : AndroidViewModel(context),
    ActionButtonRevertable {

    val context: Application = context
    /**
     * Single gateway to the earbuds: every read of device state and every configuration write in
     * this class goes through it.
     */
    private val bleManager = EarbudSettingsController(context)
    /**
     * Holds the service, connection and earbud-state subscriptions; cleared in onCleared.
     */
    private val disposables = CompositeDisposable()
    private val connectionSubscription = SerialDisposable().also { disposables.add(it) }
    /**
     * Source of most derived state below. Assigning a new ABData here recomputes the
     * toolbar title, descriptions and Spotify data, and, through actionSelected, all the
     * noise-control flags.
     */
    private val abDataSelected = MutableLiveData<ABData>()
    private val toolbarResource: LiveData<Int> =
        abDataSelected.map(abTypeToToolbarResourceTransformer())

    // index 3 of the actions list holds the long-press action
    private val actionSelected: LiveData<ABActionType> =
        abDataSelected.map { it.actions[3] }
    private val actionDescription: LiveData<String> =
        abDataSelected.map(abActionTypeToDescriptionTransformer())
    private val volumeDescription: LiveData<String> =
        abDataSelected.map(abActionTypeToVolumeDescriptionTransformer())
    /**
     * Enabled flags say which noise-control modes are in the cycle, e.g. NOISE_CONTROL_OFF_ANC
     * gives ANC on, transparency off and Off on.
     */
    private val ancEnabled: LiveData<Boolean> =
        actionSelected.map(abActionTypeToANCenabled())
    private val transparencyEnabled: LiveData<Boolean> =
        actionSelected.map(abActionTypeToTransparencyEnabled())
    private val offEnabled: LiveData<Boolean> =
        actionSelected.map(abActionTypeToOffEnabled())
    /**
     * Clickable flags say which mode may be toggled: a mode is clickable when all three are in the
     * cycle or when it is the one missing, so a cycle of two never loses a member. For example,
     * ANC_TRA makes only Off clickable.
     */
    private val ancClickable: LiveData<Boolean> =
        actionSelected.map(ancClickableStatus())
    private val transparencyClickable: LiveData<Boolean> =
        actionSelected.map(transparencyClickableStatus())
    private val offClickable: LiveData<Boolean> =
        actionSelected.map(offClickableStatus())
    private val spotifyData: LiveData<Pair<ABActionType, String?>> =
        abDataSelected.map { fetchSpotifyData(it) }
    /**
     * Updated only when Runtastic is supported; true while either earbud has a running start/stop
     * or pause/resume long-press action.
     */
    private val runningControlsEnabled = MutableLiveData<Boolean>()
    /**
     * Filled from the controller once per ready connection by refreshDeviceState.
     */
    private val modeIndex = MutableLiveData<Int>()
    /**
     * Whether the noise-control (left) and volume (right) actions are offered, from the device's
     * feature flags; written only in observeConfigurationChanges, as snapshots at that moment.
     */
    private val leftEnabled = MutableLiveData<Boolean>()
    private val rightEnabled = MutableLiveData<Boolean>()

    // Touch controls
    private val touchControlState = MutableLiveData<LegendState>(LegendState.Hidden)
    /**
     * Written by combineEarbudState; onPageChange then edits the held SelectedTab in place rather
     * than assigning a new one.
     */
    private val earbudConfigState = MutableLiveData<SelectedTab>()

    // Configuration
    private val currentConfiguration = MutableLiveData<EarbudsABConfiguration>()
    /**
     * Always two entries, left then right, rebuilt on each new configuration.
     */
    private val abDataList: LiveData<List<ABData>> =
        currentConfiguration.map(::buildConfigurationList)

    /**
     * Kept apart from disposables so a disconnect can stop configuration updates without dropping
     * the connection-state subscription.
     */
    private var configDisposable: Disposable? = null
    /**
     * Last known touch-control state, seeded from the in-pocket flag; onPageChange compares
     * against it so setTouchControlsDisabled is sent only on a change.
     */
    private var touchControlEnabled: Boolean = false

    /**
     * Most recent non-generic long-press action, used by restorePendingAction to put back a real
     * action over a generic one.
     */
    private var lastActionType: ABActionType? = null

    /**
     * Connection handling is chained: service connected, then connection state, then, on CONNECTED
     * and ready, the earbud streams.
     */
    init {
        bleManager.observeConnectionState()
            .subscribe(::onServiceConnected)
            ?.let { disposables.add(it) }
    }

    /**
     * Only the three Spotify content actions have a stored detail. It is looked up in preferences
     * by device id, button number and long-press gesture, and its name, or null if none is stored,
     * is paired with the action. Every other action is paired with null.
     */
    private fun fetchSpotifyData(abData: ABData): Pair<ABActionType, String?> {
        val actionType = abData.actions[3]
        return when (actionType) {
            ABActionType.SPOTIFY_PLAYLIST,
            ABActionType.SPOTIFY_ARTIST,
            ABActionType.SPOTIFY_ALBUM -> {
                val detail: GestureAction? = CommonPreferences(context).getMultipleSpotifyData(
                    bleManager.getDeviceName(),
                    toAbNumber(abData.abType),
                    ABUtils.GestureType.LONG_PRESS
                )
                Pair(actionType, detail?.name)
            }

            else -> Pair(actionType, null)
        }

    }

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
        configDisposable?.dispose()
    }

    private fun buildConfigurationList(config: EarbudsABConfiguration): List<ABData> =
        listOf(config.leftConfig, config.rightConfig)

    private fun onServiceConnected(connected: Boolean) {
        if (connected) {
            observeConnectionState()
        }
    }

    private fun observeConnectionState() {
        bleManager.observeConnectionState3()?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::onConnectionStateChanged)
            ?.let { connectionSubscription.set(it) }
    }

    /**
     * Each CONNECTED-and-ready event starts earbud observation, reads the mode index, begins
     * configuration observation and asks the device to resend configuration and earbud state, so
     * the new subscriptions receive fresh values. DISCONNECTED stops only the configuration
     * stream; other states are ignored.
     */
    private fun onConnectionStateChanged(connectionState: BLEDevice.ConnectionState) {
        if (connectionState == BLEDevice.ConnectionState.CONNECTED && bleManager.isFeatureTwoEnabled()) {
            observeEarbudStates()
            refreshDeviceState()
            observeConfigurationChanges()
            clearCurrentDeviceInfo()
        } else if (connectionState == BLEDevice.ConnectionState.DISCONNECTED) {
            configDisposable?.dispose()
        }
    }

    private fun clearCurrentDeviceInfo() {
        bleManager.refreshSettings()
        bleManager.requestEarbudState()
    }

    /**
     * Replaces any running long-press action on either earbud with NONE. The actions change inside
     * the current configuration object, and reassigning that same object is what notifies
     * observers; the device is then written once and asked to send its configuration back. With no
     * configuration or no running action nothing happens.
     */
    override fun revertRuntasticSettings() {
        val config = currentConfiguration.value ?: return

        var isUpdated = false
        if (isRunningAction(config.leftConfig)) {
            config.leftConfig.actions[3] = ABActionType.NONE
            isUpdated = true
        }

        if (isRunningAction(config.rightConfig)) {
            config.rightConfig.actions[3] = ABActionType.NONE
            isUpdated = true
        }

        if (isUpdated) {
            this.currentConfiguration.value = config
            bleManager.setEarbudConfig(config)
            bleManager.refreshSettings()
        }
    }

    /**
     * Applies or discards the action stored by setPendingAction; either way pendingAction ends
     * null.
     */
    fun onPendingActionConfirmed(shouldUpdate: Boolean) {
        if (shouldUpdate) {
            applyPendingAction()
        } else {
            pendingAction = null
        }
    }

    private var pendingAction: ABActionType? = null
    private var pendingType: ABType? = null

    /**
     * False while no button is selected, since actionSelected then has no value.
     */
    fun isActionSelected(expected: ABActionType): Boolean = expected == actionSelected.value
    fun getActionSelected(): LiveData<ABActionType> = actionSelected

    fun getOffClickable(): LiveData<Boolean> {
        return offClickable
    }

    fun getOffEnabled(): LiveData<Boolean> {
        return offEnabled
    }

    fun getToolbarResource(): LiveData<Int> = toolbarResource
    fun getActionDescription(): LiveData<String> = actionDescription
    fun getVolumeDescription(): LiveData<String> = volumeDescription
    fun getAncEnabled(): LiveData<Boolean> = ancEnabled
    fun getTransparencyEnabled(): LiveData<Boolean> = transparencyEnabled
    fun getAncClickable(): LiveData<Boolean> = ancClickable
    fun getTransparencyClickable(): LiveData<Boolean> = transparencyClickable
    fun getSpotifyData(): LiveData<Pair<ABActionType, String?>> = spotifyData
    fun getRunningControlsEnabled(): MutableLiveData<Boolean> = runningControlsEnabled
    fun getModeIndex(): MutableLiveData<Int> = modeIndex
    fun getLeftEnabled(): MutableLiveData<Boolean> = leftEnabled
    fun getRightEnabled(): MutableLiveData<Boolean> = rightEnabled

    fun getTouchControlState(): MutableLiveData<LegendState> = touchControlState
    fun getEarbudConfigState(): MutableLiveData<SelectedTab> = earbudConfigState
    fun getAbDataList(): LiveData<List<ABData>> = abDataList

    fun getAbDataSelected(): MutableLiveData<ABData> = abDataSelected
    fun isDeviceReady(): Boolean = bleManager.isFeatureFourEnabled()
    fun isDeviceConnected(): Boolean = bleManager.isFeatureOneEnabled()

    /**
     * If the list has not arrived yet, the type is remembered and applyPendingType selects it from
     * the first configuration received. If the list exists but holds no such type, the selection
     * stays unchanged.
     */
    fun selectAbType(type: ABType) {
        val currentList = abDataList.value
        if (currentList != null) {
            currentList.find { it.abType == type }?.let { abDataSelected.value = it }
        } else {
            pendingType = type
        }
    }

    /**
     * Records the action the button had before any edit, so it can be restored later.
     */
    fun selectAbData(abData: ABData) {
        lastActionType = abData.actions[3]
        abDataSelected.value = abData
    }

    /**
     * Acts only when the selected button currently shows a generic action, writing lastActionType
     * back into its actions in place. The LiveData is not reassigned, so observers see the
     * restored action only on their next update, and nothing is written to the device.
     */
    fun restorePendingAction() {
        val currentSelected = abDataSelected.value?.actions?.get(3)
        if (isGenericAction(currentSelected)) {
            val cachedAction = lastActionType
            if (cachedAction != null) {
                abDataSelected.value?.actions?.set(3, cachedAction)
            }
        }
    }

    /**
     * Rebuilds the selected button with the new long-press action, publishes it, merges it into
     * the configuration, publishes that, then writes to the device. It stops early with no
     * selection or when withLongPressAction returns null; with no configuration only the selection
     * changes. Generic actions update the screen but are neither remembered in lastActionType nor
     * written, e.g. picking SPOTIFY_GENERIC changes only the UI.
     */
    fun onActionChanged(action: ABActionType) {
        Timber.d("onActionChanged: $action")
        val current = abDataSelected.value ?: return
        val updated = current.withLongPressAction(action) ?: return

        if (!isGenericAction(action)) {
            lastActionType = action
        }

        abDataSelected.value = updated

        val currentConfig = currentConfiguration.value ?: return
        val configuration = currentConfig.withUpdatedButton(updated)

        currentConfiguration.value = configuration

        if (action != ABActionType.ADIDAS_GENERIC && action != ABActionType.SPOTIFY_GENERIC) {
            bleManager.setEarbudConfig(configuration)
        }
    }

    /**
     * Stored until onPendingActionConfirmed decides whether to apply it.
     */
    fun setPendingAction(action: ABActionType) {
        pendingAction = action
    }

    private fun isGenericAction(actionType: ABActionType?): Boolean {
        return actionType == ABActionType.ADIDAS_GENERIC || actionType == ABActionType.SPOTIFY_GENERIC
    }

    /**
     * Builds the new set of modes from this toggle plus the other two current flags, then maps the
     * set to an action. Example: with NOISE_CONTROL_ANC_TRA selected, enabling OFF gives true,
     * true, true and so NOISE_CONTROL_OFF_ANC_TRA. A set of fewer than two modes matches no case
     * and the method returns unchanged, as it also does when any flag has no value yet.
     */
    fun onNoiseControlChanged(enabled: Boolean, noiseControlType: NoiseControlTypes) {
        val newOnli = if (NoiseControlTypes.ANC == noiseControlType) {
            enabled
        } else {
            ancEnabled.value ?: return
        }

        val newTraLi = if (NoiseControlTypes.TRANSPARENCY == noiseControlType) {
            enabled
        } else {
            transparencyEnabled.value ?: return
        }

        val newOffLi = if (NoiseControlTypes.OFF == noiseControlType) {
            enabled
        } else {
            offEnabled.value ?: return
        }

        val actionType: ABActionType = when {
            newOnli && newTraLi && newOffLi -> ABActionType.NOISE_CONTROL_OFF_ANC_TRA
            newOnli && newTraLi -> ABActionType.NOISE_CONTROL_ANC_TRA
            newOnli && newOffLi -> ABActionType.NOISE_CONTROL_OFF_ANC
            newTraLi && newOffLi -> ABActionType.NOISE_CONTROL_OFF_TRA
            else -> return
        }

        // Skips any update when the set of modes is unchanged.
        if (actionType != actionSelected.value) {
            onActionChanged(actionType)
        }
    }

    /**
     * combineLatest emits only after both streams have produced a value, and take(1) means only
     * that first pair builds the touch-control legend; later changes do not rebuild it.
     */
    private fun observeEarbudStates() {
        val configurationObservable = bleManager.observeEarbudConfigs()
            ?.observeOn(AndroidSchedulers.mainThread())

        val earbudStateObservable = bleManager.observeDualModeEnabled()
            ?.observeOn(AndroidSchedulers.mainThread())

        Observable.combineLatest(
            configurationObservable,
            earbudStateObservable,
            ::combineEarbudState
        )
            .observeOn(AndroidSchedulers.mainThread())
            .take(1)
            .subscribe(::onTouchStateReady)
            ?.let { disposables.add(it) }
    }

    /**
     * Besides returning the legend state, it records the tab state and seeds touchControlEnabled,
     * treating an earbud in the pocket as touch controls off. STANDARD and MINI configurations get
     * a legend; OTHER gets Unavailable.
     */
    private fun combineEarbudState(
        config: EarbudsABConfiguration,
        inPocket: Boolean
    ): LegendState {
        earbudConfigState.value = SelectedTab(!inPocket, config)
        touchControlEnabled = !inPocket
        return when (config.configType) {
            ABDataType.MINI,
            ABDataType.STANDARD ->
                LegendState.Legend(
                    TouchControlsLegend.buildLegendGroups(config)
                )

            ABDataType.OTHER -> LegendState.Unavailable
        }
    }

    private fun onTouchStateReady(state: LegendState) {
        touchControlState.value = state
    }

    /**
     * Takes the feature snapshot first, then subscribes; the new subscription replaces
     * the reference held in configDisposable.
     */
    private fun observeConfigurationChanges() {
        leftEnabled.value = bleManager.isFeatureThreeEnabled()
        rightEnabled.value = bleManager.isFeatureFourEnabled()
        configDisposable?.dispose()
        bleManager.observeEarbudConfigs()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(::onConfigurationReceived)
            ?.let { configDisposable = it }
    }


    private fun refreshDeviceState() {
        modeIndex.value = bleManager.getGuideImage()
    }


    /**
     * The configuration is published first so abDataList is current, then a type chosen before any
     * configuration is resolved against it, then the running-controls flag is refreshed.
     */
    private fun onConfigurationReceived(config: EarbudsABConfiguration) {
        currentConfiguration.value = config
        applyPendingType(config)
        updateRunningControls(config)
    }

    private fun updateRunningControls(config: EarbudsABConfiguration) {
        if (isRuntasticSupported(context)) {
            runningControlsEnabled.value = isRunningAction(config.leftConfig) || isRunningAction(config.rightConfig)
        }
    }

    /**
     * True only for the two running long-press actions.
     */
    private fun isRunningAction(config: ABData): Boolean =
        config.actions[3].run {
            return@run this == ABActionType.ADIDAS_RUNNING_START_STOP
                    || this == ABActionType.ADIDAS_RUNNING_PAUSE_RESUME
        }

    private fun ancClickableStatus(): (ABActionType) -> Boolean = {
        it == ABActionType.NOISE_CONTROL_OFF_ANC_TRA ||
                it == ABActionType.NOISE_CONTROL_OFF_TRA
    }

    private fun transparencyClickableStatus(): (ABActionType) -> Boolean = {
        it == ABActionType.NOISE_CONTROL_OFF_ANC_TRA ||
                it == ABActionType.NOISE_CONTROL_OFF_ANC
    }

    private fun offClickableStatus(): (ABActionType) -> Boolean = {
        it == ABActionType.NOISE_CONTROL_OFF_ANC_TRA ||
                it == ABActionType.NOISE_CONTROL_ANC_TRA
    }

    /**
     * Page 0 converts to a standard configuration and page 1 to a mini one, both with touch
     * controls on; page 2 keeps the configuration and turns touch controls off. Any other index
     * throws IllegalArgumentException. The device is told only what changed: touch-control state
     * when it differs from touchControlEnabled, and the configuration when the target is not equal
     * to the current one.
     */
    fun onPageChange(index: Int) {
        Timber.d("onPageChange: index = $index")
        val currentConfig = currentConfiguration.value ?: return
        val (enableControls, targetConfiguration) = when (index) {
            0 -> Pair(
                true,
                currentConfig.toStandardConfiguration()
            )

            1 -> Pair(
                true,
                currentConfig.toMiniConfiguration()
            )

            2 -> Pair(
                false,
                currentConfig
            )

            else -> throw IllegalArgumentException("Invalid index $index")
        }
        // Mutating the existing SelectedTab does not notify observers of earbudConfigState.
        earbudConfigState.value?.apply {
            touchControl = enableControls
            config = targetConfiguration
        }

        if (enableControls != touchControlEnabled) {
            touchControlEnabled = enableControls
            bleManager.setDualModeEnabled(!enableControls)
        }

        val configUpdated = targetConfiguration != currentConfig
        if (configUpdated) {
            currentConfiguration.value = targetConfiguration
            bleManager.setEarbudConfig(targetConfiguration)
        }
    }

    /**
     * Any type other than LEFT selects the right button; the pending type is consumed by the first
     * configuration that arrives.
     */
    private fun applyPendingType(config: EarbudsABConfiguration) {
        pendingType?.let {
            abDataSelected.value = if (it == ABType.LEFT) config.leftConfig else config.rightConfig
            pendingType = null
        }
    }

    private fun applyPendingAction() {
        val action = pendingAction ?: return
        onActionChanged(action)
        pendingAction = null
    }

    /**
     * The title and description mappings both throw UnsupportedOperationException for a SINGLE
     * button, so only LEFT or RIGHT data may be placed in abDataSelected.
     */
    private fun abTypeToToolbarResourceTransformer(): (ABData) -> Int = {
        when (it.abType) {
            ABType.LEFT -> R.string.custom_actions_left_uc
            ABType.RIGHT -> R.string.custom_actions_right_uc
            ABType.SINGLE -> throw UnsupportedOperationException()
        }
    }

    private fun abActionTypeToDescriptionTransformer(): (ABData) -> String = {
        val resource = when (it.abType) {
            ABType.LEFT -> R.string.custom_action_noise_control_description_left
            ABType.RIGHT -> R.string.custom_action_noise_control_description_right
            ABType.SINGLE -> throw UnsupportedOperationException()
        }
        context.resources.getString(resource)
    }

    /**
     * Gives a side-specific text only for VOLUME_UP and VOLUME_DOWN; any other action maps to null
     * and then to an empty string through orEmpty.
     */
    private fun abActionTypeToVolumeDescriptionTransformer(): (ABData) -> String =
        { data ->
            val type = data.abType
            val actionType = data.actions[3]
            when (type) {
                ABType.SINGLE -> {
                    throw UnsupportedOperationException()
                }

                ABType.RIGHT -> {

                    val resource = when (actionType) {
                        ABActionType.VOLUME_UP -> R.string.custom_actions_right_volume_up_description
                        ABActionType.VOLUME_DOWN -> R.string.custom_actions_right_volume_down_description
                        else -> null
                    }
                    resource?.let(context.resources::getString)
                }

                ABType.LEFT -> {
                    val resource = when (actionType) {
                        ABActionType.VOLUME_UP -> R.string.custom_actions_left_volume_up_description
                        ABActionType.VOLUME_DOWN -> R.string.custom_actions_left_volume_down_description
                        else -> null
                    }
                    resource?.let(context.resources::getString)
                }
            }.orEmpty()
        }

    /**
     * True for the three combined actions that include ANC; NOISE_CONTROL_OFF_TRA and every
     * non-noise action give false. The transparency and Off mappings below follow the same
     * pattern.
     */
    private fun abActionTypeToANCenabled(): (ABActionType) -> Boolean = {
        it == ABActionType.NOISE_CONTROL_OFF_ANC_TRA ||
                it == ABActionType.NOISE_CONTROL_ANC_TRA ||
                it == ABActionType.NOISE_CONTROL_OFF_ANC
    }

    private fun abActionTypeToTransparencyEnabled(): (ABActionType) -> Boolean = {
        it == ABActionType.NOISE_CONTROL_OFF_TRA ||
                it == ABActionType.NOISE_CONTROL_OFF_ANC_TRA ||
                it == ABActionType.NOISE_CONTROL_ANC_TRA
    }

    private fun abActionTypeToOffEnabled(): (ABActionType) -> Boolean = {
        it == ABActionType.NOISE_CONTROL_OFF_TRA ||
                it == ABActionType.NOISE_CONTROL_OFF_ANC_TRA ||
                it == ABActionType.NOISE_CONTROL_OFF_ANC
    }
}
