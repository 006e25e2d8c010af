/*
 * Backs the action-button settings screen by reading the headset's button configuration, turning
 * it into four gesture actions, letting the user change them and writing them back. Startup is a
 * chain of subscriptions. Once the service connects, the view model watches the device connection.
 * A connected device with the feature flag then starts the config stream and fills the type rows.
 * Each incoming config rebuilds gestureActions, picks the matching type row and publishes LiveData
 * for the UI, while user choices change the same array and send it to the controller, so a gesture
 * must be selected before an action can be set.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.ble.settings.ActionButtonController
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABActionSettingRow
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABTypeSettingRow
import com.bramevel.adidasheadphones.model.settings.actionbutton.toActionIds
import com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic.isRuntasticAvailable
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.ImageType
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABConfig
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.ABUtils
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import connection.BleConnectionController
import uistate.GestureActionsState
import uistate.SelectedTypeState
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

private const val TAG = "ABViewModel"

class ABViewModel(context: Application) : AndroidViewModel(context),
    ActionButtonRevertable {

    /**
     * Action held back while overlay permission is requested; onRuntasticPermissionResult applies
     * it when permission is granted and drops it when denied.
     */
    private var pendingAction: ABActionSettingRow.RowId? = null
    private var selectedGesture: GestureRow? = null
    /**
     * Four slots in single, double, triple, long press order, indexed by GestureRow.ordinal or
     * GestureType.ordinal. It is null until a config arrives or a type row is chosen, and most
     * user calls do nothing while it is null.
     */
    private var gestureActions: Array<ABActionSettingRow.RowId>? = null
    private var connectionStateDisposable: Disposable? = null
    private var configDisposable: Disposable? = null

    private val context: Application = context
    /**
     * Set true by checkOverlayPermission and reset to false only by the disconnect branch.
     */
    private val permissionRequired: MutableLiveData<Boolean> = MutableLiveData()
    private val typeSettingRows: ArrayList<ABTypeSettingRow> = ArrayList()
    private val gestureActionsData: MutableLiveData<GestureActionsState> = MutableLiveData()
    private val selectedTypeData: MutableLiveData<SelectedTypeState> = MutableLiveData()
    private val typeListVisible: MutableLiveData<Boolean> = MutableLiveData()
    private val guideImageData: MutableLiveData<Int> = MutableLiveData()

    private val actionSelected: MutableLiveData<ABActionSettingRow.RowId> = MutableLiveData()
    /**
     * Recomputed every time a value is set into actionSelected, pairing the action with a stored
     * title for the detail view.
     */
    private val actionDetailData: LiveData<Pair<ABActionSettingRow.RowId, String?>> =
        actionSelected.map { getActionDetail(it) }

    private val abController = ActionButtonController(context)
    private val deviceManager = BleConnectionController(context)
    /**
     * Subscribed during construction, so abController and deviceManager must be declared above it
     * because its callback can reach deviceManager through observeConnectionState.
     */
    private val serviceConnectionDisposable: Disposable =
        abController.observeConnectionState().subscribe { serviceConnectionState ->
            onServiceConnectionChanged(this, serviceConnectionState)
        }
    /**
     * Updated on gesture selection and on concrete action choices, but not when one of the two
     * general rows is chosen.
     */
    private var lastSelectedAction: ABActionSettingRow.RowId? = null

    fun getGestureActionsData() = gestureActionsData
    fun getSelectedTypeData() = selectedTypeData
    fun getTypeListVisible() = typeListVisible
    fun getPermissionRequired() = permissionRequired

    /**
     * Uses the same device-type split as resolveSinglePressAction, where an INFINITE device gets
     * the combined press-or-hold label.
     */
    fun getSinglePressLabel(): String = when (deviceManager.getConnectedDevice()?.deviceType) {
        BLEDevice.Type.INFINITE -> {
            Sydalio.getStringForView(context, R.string.appwide_single_press_or_hold_label_uc)
        }
        else -> {
            Sydalio.getStringForView(context, R.string.appwide_single_press_label_uc)
        }
    }

    fun getActionDetailData(): LiveData<Pair<ABActionSettingRow.RowId, String?>> {
        return actionDetailData
    }

    /**
     * Returns false while nothing has been selected, because the LiveData value is then null.
     */
    fun isActionSelected(action: ABActionSettingRow.RowId): Boolean {
        return action == actionSelected.value
    }

    fun canUseActionButton(): Boolean {
        return abController.hasDefaultFeature()
    }

    /**
     * Shows the stored action for the tapped gesture. It is ignored until gestureActions exists,
     * so the index lookup never runs on a null array.
     */
    fun onGestureRowSelected(gesture: GestureRow) {
        val currentActions = gestureActions
        if (currentActions == null) {
            Log.d(TAG, "Current actions are null")
            return
        }
        selectedGesture = gesture
        val currentAction = currentActions[gesture.ordinal]
        Log.d(TAG, "onGestureRowSelected: $gesture, current action: $currentAction")
        lastSelectedAction = currentAction
        actionSelected.value = currentAction
    }

    fun onRuntasticPermissionResult(canDrawOverlays: Boolean) {
        Log.d(TAG, "onRuntasticPermissionResult: canDrawOverlays = $canDrawOverlays")
        // When permission is granted, the pending action goes through setActionForGesture, so a
        // gesture must still be selected for it to take effect.
        if (canDrawOverlays) {
            pendingAction?.let {
                setActionForGesture(it)
            }
        } else {
            pendingAction = null
        }
    }

    /**
     * Nothing changes unless both gestureActions and selectedGesture are set. For example, with
     * DOUBLE_PRESS selected and action X, slot 1 becomes X and all four slots are sent as action
     * ids. The two general rows are stored and shown but return before the write, so only concrete
     * actions reach the device.
     */
    fun setActionForGesture(action: ABActionSettingRow.RowId) {
        Log.d(TAG, "setActionForGesture: action = $action")
        val currentActions = gestureActions ?: return
        val gesture = selectedGesture ?: return
        if (!isGeneralAction(action)) {
            lastSelectedAction = action
        }
        currentActions[gesture.ordinal] = action
        actionSelected.value = action
        if (action == ABActionSettingRow.RowId.ADIDAS_RUNNING_GENERAL ||
            action == ABActionSettingRow.RowId.SPOTIFY_GENERAL
        ) {
            return
        }
        abController.setActionButtons(
            Array(currentActions.size) { i -> currentActions[i].actionId }
        )
    }

    fun setSelectedGesture(gesture: GestureRow?) {
        selectedGesture = gesture
    }

    fun setPendingAction(action: ABActionSettingRow.RowId) {
        Log.d(TAG, "setPendingAction: action = $action")
        pendingAction = action
    }

    /**
     * Replaces every running start/stop or pause/resume slot with DO_NOTHING. For example,
     * [START_STOP, DO_NOTHING, PAUSE_RESUME, X] becomes [DO_NOTHING, DO_NOTHING, DO_NOTHING, X]
     * and is sent in one write.
     */
    override fun revertRuntasticSettings() {
        Log.d(TAG, "revertRuntasticActionButtonSettings")
        val actions = gestureActions ?: return
        var hasChanges = false
        for (i in actions.indices) {
            if (isRuntasticAction(actions[i])) {
                actions[i] = ABActionSettingRow.RowId.DO_NOTHING
                hasChanges = true
            }
        }
        // The device write happens only when at least one slot was replaced.
        if (hasChanges) {
            abController.setActionButtons(
                Array(actions.size) { idx -> actions[idx].actionId }
            )
        }
    }

    fun selectAction(action: ABActionSettingRow.RowId) {
        setActionForGesture(action)
    }

    override fun onCleared() {
        super.onCleared()
        disposeSubscriptions()
    }

    /**
     * GOOGLE_VA publishes the assistant actions with no titles and tells the controller to assign
     * them. CUSTOMIZED resets to all DO_NOTHING only while assistant actions are active, so an
     * existing custom setup is kept. In both cases the row is then marked selected as a user
     * action.
     */
    fun onTypeSettingSelected(settingItem: ABTypeSettingRow) {
        Log.d(TAG, "generalActionTypeSelected: settingItem = $settingItem")
        when (settingItem.id) {
            ABTypeSettingRow.RowId.GOOGLE_VA -> {
                gestureActionsData.value = GestureActionsState(
                    googleVaActions(),
                    arrayOfNulls(3)
                )
                abController.assignGoogleVaActions()
                // A fresh array, separate from the one just published, becomes the editable state.
                gestureActions = googleVaActions()
            }
            ABTypeSettingRow.RowId.CUSTOMIZED -> {
                if (hasGoogleVaAction()) {
                    abController.clearActionButtons()
                    gestureActions = defaultActions()
                    gestureActionsData.value = GestureActionsState(
                        defaultActions(),
                        arrayOfNulls(3)
                    )
                }
            }
            else -> {    }
        }
        setupSelectedTypeItem(
            settingItem,
            fromUserAction = true
        )

    }

    fun requestActionButtonConfig() {
        abController.requestConfig()
    }

    /**
     * Slot order is single, double, triple, long; the third and fourth slots both hold
     * GVA_LONG_PRESS.
     */
    private fun googleVaActions(): Array<ABActionSettingRow.RowId> = arrayOf(
        ABActionSettingRow.RowId.GVA_SINGLE_PRESS,
        ABActionSettingRow.RowId.GVA_DOUBLE_PRESS,
        ABActionSettingRow.RowId.GVA_LONG_PRESS,
        ABActionSettingRow.RowId.GVA_LONG_PRESS
    )

    /**
     * An INFINITE device always shows SOLAR_CHARGING_CHECK for single press, whatever the config
     * holds. Other devices map the config's single-press action id.
     */
    private fun resolveSinglePressAction(config: ABConfig): ABActionSettingRow.RowId {
        val device = deviceManager.getConnectedDevice()
        if (device?.deviceType == BLEDevice.Type.INFINITE) {
            return ABActionSettingRow.RowId.SOLAR_CHARGING_CHECK
        }
        return ABActionSettingRow.RowId.fromActionId(
            config.toActionIds()[ABUtils.GestureType.SINGLE_PRESS.ordinal]
        )
    }

    /**
     * Returns false when gestureActions is null.
     */
    private fun hasGoogleVaAction(): Boolean {
        return gestureActions?.any {
            it == ABActionSettingRow.RowId.GVA_SINGLE_PRESS ||
                it == ABActionSettingRow.RowId.GVA_DOUBLE_PRESS ||
                it == ABActionSettingRow.RowId.GVA_LONG_PRESS
        } == true
    }

    /**
     * These two rows are the ones setActionForGesture stores locally but never sends to the
     * device.
     */
    private fun isGeneralAction(action: ABActionSettingRow.RowId): Boolean =
        action == ABActionSettingRow.RowId.SPOTIFY_GENERAL ||
            action == ABActionSettingRow.RowId.ADIDAS_RUNNING_GENERAL

    private fun isRuntasticAction(action: ABActionSettingRow.RowId): Boolean =
        action == ABActionSettingRow.RowId.ADIDAS_RUNNING_START_STOP ||
            action == ABActionSettingRow.RowId.ADIDAS_RUNNING_PAUSE_RESUME

    private fun isSpotifyDetailAction(action: ABActionSettingRow.RowId): Boolean =
        action == ABActionSettingRow.RowId.SPOTIFY_PLAYLIST ||
            action == ABActionSettingRow.RowId.SPOTIFY_ARTIST ||
            action == ABActionSettingRow.RowId.SPOTIFY_ALBUM

    /**
     * Leaves only rows with a matching id selected and clears the flag on every other row.
     */
    private fun selectSettingRow(settingRow: ABTypeSettingRow) {
        typeSettingRows.forEach {
            it.isSelected = it.id == settingRow.id
        }
    }

    fun getContext(): Application = context

    fun getSelectedGesture(): GestureRow? = selectedGesture

    fun getActionSelected(): MutableLiveData<ABActionSettingRow.RowId> = actionSelected

    fun getGuideImageData(): MutableLiveData<Int> = guideImageData

    fun getTypeSettingRows(): ArrayList<ABTypeSettingRow> = typeSettingRows

    /**
     * These callbacks take the view model explicitly and run the chain in order: service
     * connected, then device connected, then config received.
     */
    companion object {

        private fun onServiceConnectionChanged(viewModel: ABViewModel, isConnected: Boolean) {
            // A service disconnect does nothing here, and existing subscriptions stay as they are.
            if (!isConnected) {
                return
            }
            viewModel.observeConnectionState()
        }

        private fun onConnectionStateChanged(
            viewModel: ABViewModel,
            connectionState: BLEDevice.ConnectionState
        ) {
            // Any other connection state falls through without change.
            when {
                // 1048576L: action button feature flag
                connectionState == BLEDevice.ConnectionState.CONNECTED &&
                    viewModel.deviceManager.isFeatureSupported(1048576L) -> {

                    viewModel.guideImageData.value =
                        ImageType.GUIDE_AB.getImage(viewModel.deviceManager.getConnectedDevice())
                    viewModel.configDisposable?.dispose()
                    // Configs are moved to the main thread, which the LiveData value setters
                    // reached through handleConfigChange require.
                    viewModel.configDisposable = viewModel.deviceManager
                        .getService()?.getGattWrapper()
                        ?.observeActionButtonConfig()
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe { config ->
                            onConfigUpdated(viewModel, config)
                        }
                    // Type rows are rebuilt each time this branch runs, and handleConfigChange
                    // looks up its selected row in this list.
                    viewModel.populateTypeItems()
                }
                connectionState == BLEDevice.ConnectionState.DISCONNECTED -> {
                    // Clears the permission prompt and stops config updates while no device is
                    // connected.
                    viewModel.permissionRequired.value = false
                    viewModel.configDisposable?.dispose()
                }
            }
        }

        /**
         * The actions and type row are rebuilt first, then the permission check may raise the
         * prompt.
         */
        private fun onConfigUpdated(viewModel: ABViewModel, config: ABConfig) {
            viewModel.handleConfigChange(config)
            viewModel.checkOverlayPermission(config)
        }
    }

    private fun defaultActions(): Array<ABActionSettingRow.RowId> = arrayOf(
        ABActionSettingRow.RowId.DO_NOTHING,
        ABActionSettingRow.RowId.DO_NOTHING,
        ABActionSettingRow.RowId.DO_NOTHING,
        ABActionSettingRow.RowId.DO_NOTHING
    )

    private fun handleConfigChange(config: ABConfig) {
        Log.d(TAG, "handleABConfigChange: config = $config")
        // With GOOGLE_VA in the config there are three outcomes. No device gives all DO_NOTHING
        // and no row. A device with the assistant flag gives the assistant actions and the
        // GOOGLE_VA row. Otherwise the headset's buttons are cleared and DO_NOTHING is shown with
        // no row.
        val (gestureActions, settingItemId) = when {
            AppUtils.containsAction(config.toActionIds(), ABUtils.ActionId.GOOGLE_VA) -> {
                val device = abController.getDevice()
                when {
                    device == null -> defaultActions() to null
                    // 2097152L: Google Assistant feature flag
                    abController.hasFeature(device, 2097152L) ->
                        googleVaActions() to ABTypeSettingRow.RowId.GOOGLE_VA
                    else -> {
                        abController.clearActionButtons()
                        defaultActions() to null
                    }
                }
            }
            else -> {
                // Slots are filled by GestureType ordinal through fromActionId. For example, ids
                // [a, b, c, d] give [a, b, c, d] mapped to rows, except that slot 0 comes from
                // resolveSinglePressAction.
                val actions = Array(4) { ABActionSettingRow.RowId.DO_NOTHING }
                actions[0] = resolveSinglePressAction(config)
                actions[1] = ABActionSettingRow.RowId.fromActionId(config.toActionIds()[ABUtils.GestureType.DOUBLE_PRESS.ordinal])
                actions[2] = ABActionSettingRow.RowId.fromActionId(config.toActionIds()[ABUtils.GestureType.TRIPLE_PRESS.ordinal])
                actions[3] = ABActionSettingRow.RowId.fromActionId(config.toActionIds()[ABUtils.GestureType.LONG_PRESS.ordinal])
                actions to ABTypeSettingRow.RowId.CUSTOMIZED
            }
        }
        // The destructured local shadows the field, hence the explicit this.
        this.gestureActions = gestureActions
        // A null id or a missing row matches nothing, so the previous row selection is kept.
        val settingItem = typeSettingRows.firstOrNull { it.id == settingItemId }
        setupSelectedTypeItem(settingItem, fromUserAction = false)

        publishGestureActions(gestureActions)
    }

    // Publishes the actions together with the stored Spotify titles of the first three gestures
    private fun publishGestureActions(actions: Array<ABActionSettingRow.RowId>) {
        // Titles are looked up by device id, and the long-press slot gets no title because the
        // state carries only three.
        gestureActionsData.value = GestureActionsState(
            actions,
            arrayOf(
                resolveActionTitle(actions[ABUtils.GestureType.SINGLE_PRESS.ordinal], ABUtils.GestureType.SINGLE_PRESS),
                resolveActionTitle(actions[ABUtils.GestureType.DOUBLE_PRESS.ordinal], ABUtils.GestureType.DOUBLE_PRESS),
                resolveActionTitle(actions[ABUtils.GestureType.TRIPLE_PRESS.ordinal], ABUtils.GestureType.TRIPLE_PRESS)
            )
        )
    }

    /**
     * A null row is ignored and emits no state. fromUserAction lets observers tell a tap from a
     * config refresh.
     */
    private fun setupSelectedTypeItem(
        settingItem: ABTypeSettingRow?,
        fromUserAction: Boolean
    ) {
        Log.d(TAG, "setupSelectedTypeItem: settingItem = $settingItem")
        if (settingItem != null) {
            selectSettingRow(settingItem)
            selectedTypeData.value = SelectedTypeState(settingItem.id, fromUserAction)
        }
    }

    private fun observeConnectionState() {
        // Stays null if the manager returns no stream, leaving nothing to dispose for it later.
        connectionStateDisposable?.dispose()
        connectionStateDisposable = deviceManager.observeConnectionState()
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { connectionState ->
                onConnectionStateChanged(this, connectionState)
            }
    }

    /**
     * Called from onCleared so that none of the three subscriptions calls back into the view model
     * afterwards.
     */
    private fun disposeSubscriptions() {
        serviceConnectionDisposable.dispose()
        connectionStateDisposable?.dispose()
        configDisposable?.dispose()
    }

    /**
     * The GOOGLE_VA row is offered only when the device has the same assistant flag that
     * handleConfigChange checks; CUSTOMIZED is always added last.
     */
    private fun populateTypeItems() {
        typeSettingRows.clear()
        if (abController.getDevice()?.let {
                abController.hasFeature(it, 2097152L)
            } == true) {
            typeSettingRows.add(
                ABTypeSettingRow(
                    ABTypeSettingRow.RowId.GOOGLE_VA,
                    Sydalio.getStringForView(context.resources, R.string.appwide_google_assistant_uc),
                    Sydalio.getStringForView(context.resources, R.string.action_button_google_description),
                    R.drawable.ic_google_assistant
                )
            )
        }
        typeSettingRows.add(
            ABTypeSettingRow(
                ABTypeSettingRow.RowId.CUSTOMIZED,
                Sydalio.getStringForView(context.resources, R.string.action_button_customized_uc),
                Sydalio.getStringForView(context.resources, R.string.and_action_button_customized_description),
                R.drawable.ic_custom
            )
        )
        // Tells the UI to show the type list once the rows exist.
        typeListVisible.value = true
    }

    /**
     * Raises the prompt while the running app is installed without its overlay permission and any
     * configured action id maps to a running start/stop or pause/resume action. It never lowers it.
     */
    private fun checkOverlayPermission(config: ABConfig) {
        if (isRuntasticAvailable(context)) {
            if (config.toActionIds().any {
                    isRuntasticAction(ABActionSettingRow.RowId.fromActionId(it))
                }) {
                permissionRequired.value = true
            }
        }
    }

    /**
     * The title lookup needs selectedGesture, so with no gesture, or for any other action, the
     * title is null. This path keys stored data by deviceName.
     */
    private fun getActionDetail(action: ABActionSettingRow.RowId): Pair<ABActionSettingRow.RowId, String?> {
        return when (action) {
            ABActionSettingRow.RowId.SPOTIFY_PLAYLIST,
            ABActionSettingRow.RowId.SPOTIFY_ARTIST,
            ABActionSettingRow.RowId.SPOTIFY_ALBUM -> {
                val gesture = selectedGesture ?: return action to null
                val spotifyAction = CommonPreferences(context)
                    .getSpotifyData(abController.getDeviceName(), gesture.gestureType)
                action to spotifyAction?.name
            }
            else -> action to null
        }
    }

    // Stored Spotify title for a Spotify detail action, null otherwise
    private fun resolveActionTitle(action: ABActionSettingRow.RowId, gestureType: ABUtils.GestureType): String? {
        // Keyed by device id; when there is no device, the title is null.
        val preferences = CommonPreferences(context)
        val deviceId = abController.getDevice()?.deviceId
        return when {
            deviceId != null && isSpotifyDetailAction(action) -> {
                val spotifyAction = preferences.getSpotifyData(deviceId, gestureType)
                spotifyAction?.name
            }
            else -> null
        }
    }

    /**
     * Ordinals 0 to 2 double as indexes into gestureActions and must follow the GestureType order
     * used to fill it. The fourth, long-press slot has no row here.
     */
    enum class GestureRow {
        SINGLE_PRESS {
            override val gestureType: ABUtils.GestureType = ABUtils.GestureType.SINGLE_PRESS
        },
        DOUBLE_PRESS {
            override val gestureType: ABUtils.GestureType = ABUtils.GestureType.DOUBLE_PRESS
        },
        TRIPLE_PRESS {
            override val gestureType: ABUtils.GestureType = ABUtils.GestureType.TRIPLE_PRESS
        };

        abstract val gestureType: ABUtils.GestureType

        companion object {

            /**
             * Any value outside 0 to 2 returns null.
             */
            fun fromValue(value: Int): GestureRow? {
                return when (value) {
                    SINGLE_PRESS.ordinal -> SINGLE_PRESS
                    DOUBLE_PRESS.ordinal -> DOUBLE_PRESS
                    TRIPLE_PRESS.ordinal -> TRIPLE_PRESS
                    else -> null
                }
            }
        }
    }
}
