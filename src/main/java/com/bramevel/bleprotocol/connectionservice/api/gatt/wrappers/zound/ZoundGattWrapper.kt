/*
 * Groups every characteristic of the service whose UUID the handler reports as zoundServiceUuid
 * behind one facade. Each private field is a characteristic object built on the same GattHandler,
 * and each public method forwards to one of them. Observe methods return its valueObservable or
 * stateObservable, set methods call submitSample, enable and disable methods call setActive with
 * true or false, and reset methods call reset. getCharacteristicWrappers hands the full set over
 * keyed by UUID. Historic solar data is fetched through a requester layered on its characteristic.
 */
package com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound

import ble.anc.AncConfigCharacteristic
import ble.anc.NoiseCancellingCharacteristic
import ble.anc.TransparencyCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.SampledCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.ServiceWrapper
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.anc.AncConfigData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.AggregatedHistoricSolarData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.HistoricSolarDataCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.HistoricSolarDataRequester
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.SolarData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.SolarDataCharacteristic
import com.bramevel.bleprotocol.connectionservice.model.device.BLEDevice
import io.reactivex.Observable
import java.util.UUID

@ExperimentalUnsignedTypes
class ZoundGattWrapper(
    gattHandler: GattHandler
) : ServiceWrapper(
    serviceUuid = gattHandler.zoundServiceUuid,
    gattHandler = gattHandler
) {
    /**
     * All characteristic fields share the constructor's GattHandler and are vals, so the
     * observables handed out stay tied to the same objects for the life of this instance.
     */
    private val bluetoothClassicPairingMode = BluetoothClassicPairingModeWrapper(gattHandler)
    private val actionButtonEvent = ActionButtonEventCodec(gattHandler)
    private val actionButtonConfiguration = ActionButtonConfigurationWrapper(gattHandler)
    /**
     * Fields ending in Codec and in Wrapper are used alike: each is built from the handler and
     * driven through the same setActive, submitSample and reset calls.
     */
    private val speedMode = SpeedModeCodec(gattHandler)
    private val graphicalEqualizer = GraphicalEqualizerWrapper(gattHandler)
    private val equalizerSettings = EqualizerSettingsWrapper(gattHandler)
    /**
     * Distinct from graphicalEqualizer, although both carry EQConfig. setEqConfig and
     * observeCustomEqPreset go to this one, while setEqConfigWithFlag and observeEqConfig go to
     * graphicalEqualizer.
     */
    private val customEqPreset = CustomEqPresetWrapper(gattHandler)
    private val nowPlaying = NowPlayingCodec(gattHandler)
    private val uiSounds = UiSoundsCodec(gattHandler)
    private val audioControl = AudioControlCodec(gattHandler)
    private val rename = RenameCodec(gattHandler)
    private val autoPowerOff = AutoPowerOffCodec(gattHandler)
    private val touchLock = TouchLockCodec(gattHandler)
    /**
     * The three noise control characteristics come from the ble.anc package but are handled like
     * the rest.
     */
    private val ancConfig = AncConfigCharacteristic(gattHandler)
    private val noiseCancelling = NoiseCancellingCharacteristic(gattHandler)
    private val transparency = TransparencyCharacteristic(gattHandler)
    private val roomPlacement = RoomPlacementCodec(gattHandler)
    private val nightMode = NightModeWrapper(gattHandler)
    private val audioSource = AudioSourceCodec(gattHandler)
    private val ecoCharging = EcoChargingWrapper(gattHandler)
    private val volume = VolumeWrapper(gattHandler)
    private val toneControl = ToneControlCodec(gattHandler)
    private val solarData = SolarDataCharacteristic(gattHandler)
    private val historicSolarData = HistoricSolarDataCharacteristic(gattHandler)
    /**
     * Built from historicSolarData, and properties initialise in declaration order, so this line
     * must stay below that field.
     */
    private val historicSolarDataRequester = HistoricSolarDataRequester(historicSolarData)
    private val chargingCableStatus = ChargingCableStatusWrapper(gattHandler)
    private val partyMode = PartyModeWrapper(gattHandler)
    /**
     * Wear sensor status is only observed and reset here, and no method submits a sample to it.
     */
    private val wearSensorStatus = WearSensorStatusWrapper(gattHandler)
    private val wearSensorAction = WearSensorActionWrapper(gattHandler)

    public fun observeCustomEqPreset(): Observable<EQConfig> = customEqPreset.stateObservable
    public fun enableActionButtonEvent() { actionButtonEvent.setActive(true) }
    public fun setRoomPlacement(roomPlacement: RoomPlacement) = this.roomPlacement.setValue(roomPlacement)
    /**
     * Paired observeX and observeXState methods return the valueObservable and the stateObservable
     * of the same field. Some characteristics expose only one of the two.
     */
    public fun observeEqSettings(): Observable<EqSettingsData> = equalizerSettings.valueObservable
    public fun enableAncConfigOn() = ancConfig.setActive(true)
    public fun setSpeedMode(enabled: Boolean) = speedMode.setValue(enabled)
    public fun observeEqSettingsState(): Observable<EqSettingsData> = equalizerSettings.stateObservable
    public fun enableNoiseCancellingOn() = noiseCancelling.setActive(true)
    public fun setToneControl(toneControlValue: ToneControlValue) {
        toneControl.setValue(toneControlValue)
    }
    /**
     * EcoChargingWrapper decodes and encodes this value through EcoChargingConfigCodec, and
     * setEcoChargingConfig submits to the same field.
     */
    public fun observeEcoChargingConfigState(): Observable<EcoChargingConfig> = ecoCharging.stateObservable
    public fun enableTransparencyOn() = transparency.setActive(true)
    public fun setTouchLock(enabled: Boolean) = touchLock.setValue(enabled)
    /**
     * Aggregated results come from the requester, not from historicSolarData's own observables.
     * startHistoricSolarDataReading calls the requester's startReading.
     */
    public fun observeHistoricSolarData(): Observable<AggregatedHistoricSolarData>  = historicSolarDataRequester.getDataStream()
    public fun enableAudioControlOn() { audioControl.setActive(true) }
    public fun setUiSounds(data: UISoundsData) = uiSounds.setValue(data)
    public fun observeNightMode(): Observable<Boolean>  = nightMode.valueObservable
    public fun enableNowPlayingOn() { nowPlaying.setActive(true) }
    /**
     * level is forwarded unchanged, and no range check happens here.
     */
    public fun setVolume(level: Int) = volume.setValue(level)
    public fun observeNightModeState(): Observable<Boolean> = nightMode.stateObservable
    public fun enableAudioSourceOn() = audioSource.setActive(true)
    /**
     * Writes to wearSensorAction, a separate characteristic from wearSensorStatus, which this
     * class only reads.
     */
    public fun setWearSensorAction(data: WearSensorAction) = wearSensorAction.setValue(data)
    public fun observeBluetoothClassicPairingMode(): Observable<Boolean> = bluetoothClassicPairingMode.valueObservable
    public fun enableAutoPowerOffOn() { autoPowerOff.setActive(true) }
    public fun observeBluetoothClassicPairingModeState(): Observable<Boolean> = bluetoothClassicPairingMode.stateObservable
    public fun enableChargingCableStatusOn() { chargingCableStatus.setActive(true) }
    public fun observePartyMode(): Observable<PartyModeValue> = partyMode.valueObservable
    public fun enableGraphicalEqualizerOn() { graphicalEqualizer.setActive(true) }
    public fun observePartyModeState(): Observable<PartyModeValue> = partyMode.stateObservable
    public fun enableEqualizerSettingsOn() { equalizerSettings.setActive(true) }
    public fun observeRoomPlacement(): Observable<RoomPlacement> = roomPlacement.stateObservable
    /**
     * Activates only the underlying characteristic. The requester is started separately through
     * startHistoricSolarDataReading.
     */
    public fun enableHistoricSolarDataOn() { historicSolarData.setActive(true) }
    public fun observeSolarData(): Observable<SolarData> = solarData.valueObservable
    public fun enableNightModeOn() { nightMode.setActive(true) }
    public fun observeSolarDataState(): Observable<SolarData> = solarData.stateObservable
    public fun enableBluetoothClassicPairingModeOn() { bluetoothClassicPairingMode.setActive(true) }
    public fun observeSpeedMode(): Observable<Boolean> = speedMode.valueObservable
    public fun enablePartyModeOn() { partyMode.setActive(true) }
    public fun observeSpeedModeState(): Observable<Boolean> = speedMode.stateObservable
    public fun enableSolarDataOn() { solarData.setActive(true) }
    /**
     * Tone control exposes only its state stream. setToneControl submits to the same field and
     * resetToneControl resets it.
     */
    public fun observeToneControl(): Observable<ToneControlValue> = toneControl.stateObservable
    /**
     * Same effect as setTouchLock, since both submit the Boolean to touchLock.
     */
    public fun setTouchLockState(state: Boolean) = touchLock.setValue(state)
    public fun observeTouchLock(): Observable<Boolean> = touchLock.valueObservable
    public fun enableUiSoundsOn() { uiSounds.setActive(true) }
    public fun observeTouchLockState(): Observable<Boolean> = touchLock.stateObservable
    public fun enableVolumeOn() { volume.setActive(true) }
    public fun observeUiSounds(): Observable<UISoundsData> = uiSounds.valueObservable
    public fun disableActionButtonConfiguration() { actionButtonConfiguration.setActive(false) }
    public fun observeUiSoundsState(): Observable<UISoundsData> = uiSounds.stateObservable
    public fun disableActionButtonEvent() { actionButtonEvent.setActive(false) }
    public fun observeVolume(): Observable<Int> = volume.valueObservable
    public fun disableAncConfig() { ancConfig.setActive(false) }
    public fun observeVolumeState(): Observable<Int> = volume.stateObservable
    public fun disableNoiseCancelling() { noiseCancelling.setActive(false) }
    public fun observeWearSensorAction(): Observable<WearSensorAction> = wearSensorAction.stateObservable
    public fun disableTransparency() { transparency.setActive(false) }
    /**
     * WearSensorStatusWrapper decodes this value from a single byte into a count and two on-ear
     * flags.
     */
    public fun observeWearSensorStatus(): Observable<WearSensorStatus> = wearSensorStatus.stateObservable
    public fun disableAudioControl() { audioControl.setActive(false) }
    /**
     * Each reset method calls reset on its own field only.
     */
    public fun resetActionButtonConfiguration() { actionButtonConfiguration.reset() }
    public fun disableNowPlaying() { nowPlaying.setActive(false) }
    public fun resetAncConfig() { ancConfig.reset() }
    public fun disableAudioSource() { audioSource.setActive(false) }
    public fun resetNoiseCancelling() { noiseCancelling.reset() }
    public fun disableChargingCableStatus() { chargingCableStatus.setActive(false) }
    public fun resetTransparency() { transparency.reset() }
    public fun disableGraphicalEqualizer() { graphicalEqualizer.setActive(false) }
    public fun resetAudioControl() { audioControl.reset() }
    public fun disableEqualizerSettings() { equalizerSettings.setActive(false) }
    public fun resetNowPlaying() { nowPlaying.reset() }
    public fun disableHistoricSolarData() { historicSolarData.setActive(false) }
    public fun resetAudioSource() { audioSource.reset() }
    public fun disableNightMode() { nightMode.setActive(false) }
    public fun resetAutoPowerOff() { autoPowerOff.reset() }
    public fun disableBluetoothClassicPairingMode() { bluetoothClassicPairingMode.setActive(false) }
    public fun resetChargingCableStatus() { chargingCableStatus.reset() }
    public fun disablePartyMode() { partyMode.setActive(false) }
    public fun resetGraphicalEqualizer() { graphicalEqualizer.reset() }
    public fun disableSolarData() { solarData.setActive(false) }
    public fun resetCustomEqPreset() { customEqPreset.reset() }
    public fun enableTouchLock() { touchLock.setActive(true) }
    public fun resetEqualizerSettings() { equalizerSettings.reset() }
    public fun disableUiSounds() { uiSounds.setActive(false) }
    public fun resetEcoCharging() { ecoCharging.reset() }
    public fun disableVolume() { volume.setActive(false) }
    /**
     * Starts the requester that feeds observeHistoricSolarData. The requester reads through
     * historicSolarData, which enableHistoricSolarDataOn activates.
     */
    public fun startHistoricSolarDataReading() { historicSolarDataRequester.startReading() }
    public fun setActionButtonConfig(data: ABConfig) = actionButtonConfiguration.setValue(data)
    public fun resetNightMode() { nightMode.reset() }
    public fun setAncConfig(data: AncConfigData) = ancConfig.setValue(data)
    public fun resetBluetoothClassicPairingMode() { bluetoothClassicPairingMode.reset() }
    public fun setNoiseCancelling(level: Int) = noiseCancelling.setValue(level)
    public fun resetPartyMode() { partyMode.reset() }
    public fun setTransparency(level: Int) = transparency.setValue(level)
    public fun resetRoomPlacement() { roomPlacement.reset() }
    public fun setAudioControlCommand(command: AudioControlCommand) = audioControl.setValue(command)
    public fun resetSolarData() { solarData.reset() }
    public fun setAudioSource(audioSource: AudioSource) = this.audioSource.setValue(audioSource)
    public fun resetSpeedMode() { speedMode.reset() }
    /**
     * The Short is reinterpreted as unsigned with the same 16 bits, so 300 stays 300 but -1
     * becomes 65535.
     */
    public fun setAutoPowerOff(time: Short) {
        autoPowerOff.setValue(time.toUShort())
    }
    public fun resetToneControl() { toneControl.reset() }
    /**
     * Calls extendedWrite on graphicalEqualizer and passes flag through. setEqConfig instead
     * submits to the custom preset characteristic.
     */
    public fun setEqConfigWithFlag(data: EQConfig, flag: Boolean) {
        graphicalEqualizer.extendedWrite(data, flag)
    }
    public fun resetTouchLock() { touchLock.reset() }
    /**
     * CustomEqPresetWrapper encodes this with EqConfigCodec in the five-byte form, so the extended
     * trailing bytes are never sent.
     */
    public fun setEqConfig(data: EQConfig) = customEqPreset.setValue(data)
    public fun resetUiSounds() { uiSounds.reset() }
    public fun setEqSettings(data: EqSettingsData) {
        equalizerSettings.setValue(data)
    }
    public fun resetVolume() { volume.reset() }
    public fun setEcoChargingConfig(data: EcoChargingConfig) = ecoCharging.setValue(data)
    public fun resetWearSensorAction() { wearSensorAction.reset() }
    public fun setNightMode(state: Boolean) = nightMode.setValue(state)
    public fun resetWearSensorStatus() { wearSensorStatus.reset() }
    public fun setPartyMode(data: PartyModeValue) {
        partyMode.setValue(data)
    }
    public fun enableActionButtonConfiguration() { actionButtonConfiguration.setActive(true) }
    /**
     * Only a setter exists for the rename characteristic, and this class exposes no observable for
     * it.
     */
    public fun setDeviceName(newName: String) = rename.setValue(newName)
    public fun observeActionButtonConfig(): Observable<ABConfig> = actionButtonConfiguration.valueObservable
    public fun observeActionButtonConfigState(): Observable<ABConfig> = actionButtonConfiguration.stateObservable
    /**
     * Action button events have only a value stream here, and no method submits a sample to
     * actionButtonEvent.
     */
    public fun observeActionButtonEvent(): Observable<ABEvent> = actionButtonEvent.valueObservable
    public fun observeAncConfig(): Observable<AncConfigData> = ancConfig.valueObservable
    public fun observeAncConfigState(): Observable<AncConfigData> = ancConfig.stateObservable
    public fun observeNoiseCancelling(): Observable<Int> = noiseCancelling.valueObservable
    public fun observeNoiseCancellingState(): Observable<Int> = noiseCancelling.stateObservable
    /**
     * Transparency has only the state stream here, while noise cancelling offers both.
     */
    public fun observeTransparencyState(): Observable<Int> = transparency.stateObservable
    public fun observeAudioControl(): Observable<AudioControlCommand> = audioControl.valueObservable
    public fun observeAudioControlState(): Observable<AudioControlCommand> = audioControl.stateObservable
    public fun observeNowPlaying(): Observable<SongInfo> = nowPlaying.valueObservable
    public fun observeNowPlayingState(): Observable<SongInfo> = nowPlaying.stateObservable
    public fun observeAudioSource(): Observable<AudioSource> = audioSource.valueObservable
    public fun observeAudioSourceState(): Observable<AudioSource> = audioSource.stateObservable
    public fun observeEcoCharging(): Observable<EcoChargingConfig> = ecoCharging.valueObservable
    public fun observeEcoChargingState(): Observable<EcoChargingConfig> = ecoCharging.stateObservable
    public fun observeChargingCableStatus(): Observable<ChargingCableStatus> = chargingCableStatus.valueObservable
    public fun observeChargingCableStatusState(): Observable<ChargingCableStatus> = chargingCableStatus.stateObservable
    /**
     * Both streams come from graphicalEqualizer, the characteristic that setEqConfigWithFlag
     * writes, not from the custom preset.
     */
    public fun observeEqConfig(): Observable<EQConfig> = graphicalEqualizer.valueObservable
    public fun observeEqConfigState(): Observable<EQConfig> = graphicalEqualizer.stateObservable

    /*
     * The names the app's repositories, controllers and view models call, each on the
     * characteristic it names: observe...Changes and ...Updates are notifications, the other
     * observe calls give read results; read..., request... and refresh... ask the device for the
     * current value.
     */
    public fun enableEqNotifications() { equalizerSettings.setActive(true) }
    public fun disableEqNotifications() { equalizerSettings.setActive(false) }
    public fun readEqSettings() { equalizerSettings.reset() }
    public fun observeEqSchemeChanges(): Observable<EqSettingsData> = equalizerSettings.stateObservable
    public fun observeEqConfigUpdates(): Observable<EQConfig> = graphicalEqualizer.stateObservable
    public fun requestEqConfig() { graphicalEqualizer.reset() }
    public fun readEqConfig() { graphicalEqualizer.reset() }
    public fun readEqualizer() { graphicalEqualizer.reset() }
    public fun readEqualizerPreset() { customEqPreset.reset() }
    public fun readCustomEqPreset() { customEqPreset.reset() }
    public fun observeA2Data(): Observable<ABConfig> = actionButtonConfiguration.stateObservable
    public fun observeAbConfig(): Observable<ABConfig> = actionButtonConfiguration.stateObservable
    public fun observeAbConfigChanges(): Observable<ABConfig> = actionButtonConfiguration.valueObservable
    public fun observeConfigs(): Observable<ABConfig> = actionButtonConfiguration.valueObservable
    public fun observeA2Events(): Observable<ABEvent> = actionButtonEvent.valueObservable
    public fun observeEvents(): Observable<ABEvent> = actionButtonEvent.valueObservable
    public fun setA2Data(data: ABConfig) = actionButtonConfiguration.setValue(data)
    public fun readActionButtonConfig() { actionButtonConfiguration.reset() }
    public fun resubscribe() {
        actionButtonConfiguration.setActive(true)
        actionButtonEvent.setActive(true)
    }
    public fun observeAncMode(): Observable<Int> = ancConfig.stateObservable.map { it.value }
    public val observeTransparencyLevel: Observable<Int>
        get() = transparency.stateObservable
    public fun requestAncConfig() { ancConfig.reset() }
    public fun requestAncMode() { ancConfig.reset() }
    public fun requestAncLevel() { noiseCancelling.reset() }
    public fun requestTransparencyLevel() { transparency.reset() }
    public fun requestAncState() {
        ancConfig.reset()
        noiseCancelling.reset()
        transparency.reset()
    }
    public fun setAncLevel(level: Int) = noiseCancelling.setValue(level)
    public fun setTransparencyLevel(level: Int) = transparency.setValue(level)
    public fun observeAudioCommands(): Observable<AudioControlCommand> = audioControl.stateObservable
    public fun observeAudioCommandChanges(): Observable<AudioControlCommand> = audioControl.valueObservable
    public fun readAudioPrompts() { uiSounds.reset() }
    public fun setUiSoundsData(data: UISoundsData) = uiSounds.setValue(data)
    public fun readAutoOffTimer() { autoPowerOff.reset() }
    public fun readEcoChargingConfig() { ecoCharging.reset() }
    public fun requestEcoChargingConfig() { ecoCharging.reset() }
    public fun writeEcoChargingConfig(data: EcoChargingConfig) = ecoCharging.setValue(data)
    /** The settings screens' one refresh: UI sounds and the wear sensor's status and actions. */
    public fun requestSettings() {
        uiSounds.reset()
        wearSensorStatus.reset()
        wearSensorAction.reset()
    }

    /**
     * The onboarding and earbud controllers' names. Ready: the services are discovered; online:
     * the GATT link is up; active: an earbud is on the ear (wear sensor). Device info reads the
     * pairing mode, device status the wear sensor and charging cable. The headset has no own
     * dual-mode characteristic: dual mode is its classic pairing mode (a second source may pair).
     */
    public fun observeDeviceReady(): Observable<Boolean> = gattHandler.connectionStateObservable.map {
        it == BLEDevice.ConnectionState.CONNECTED_SERVICES_DISCOVERED || it == BLEDevice.ConnectionState.CONNECTED_REGISTERED
    }
    public fun observeOnlineStatus(): Observable<Boolean> = gattHandler.connectionStateObservable.map {
        it in BLEDevice.ConnectionState.CONNECTED..BLEDevice.ConnectionState.CONNECTED_REGISTERED
    }
    public fun observeActiveStatus(): Observable<Boolean> =
        wearSensorStatus.stateObservable.map { it.leftOnEar || it.rightOnEar }
    public fun requestDeviceInfo() { bluetoothClassicPairingMode.reset() }
    public fun requestDeviceStatus() {
        wearSensorStatus.reset()
        chargingCableStatus.reset()
    }

    /**
     * Builds the UUID-keyed map with mapByUuid from every characteristic field, and a new field
     * left out of this call is absent from the map. historicSolarDataRequester is not passed
     * because it is not a characteristic, and its traffic goes through historicSolarData.
     */
    override fun getCharacteristicWrappers(): Map<UUID?, SampledCharacteristic<*>> {
        return mapByUuid(
            bluetoothClassicPairingMode, actionButtonEvent, actionButtonConfiguration,
            speedMode, graphicalEqualizer, equalizerSettings, customEqPreset, nowPlaying,
            uiSounds, audioControl, rename, autoPowerOff,touchLock, ancConfig,
            noiseCancelling, transparency, roomPlacement, nightMode, audioSource,
            ecoCharging, volume, toneControl, solarData, historicSolarData,
            chargingCableStatus, partyMode, wearSensorStatus, wearSensorAction
        )
    }
}
