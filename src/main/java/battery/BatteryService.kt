/*
 * Wraps one GATT battery service that holds four level characteristics: a general battery level
 * plus left earbud, right earbud and main case. Incoming indications and notifications go to one
 * of them, chosen by whether the general level characteristic was discovered and otherwise by
 * matching the instance id against the discovered characteristics. The other public methods only
 * pass reads, notification toggles and observable lookups to the matching characteristic, all
 * sharing the gattHandler given to the constructor.
 */
package battery

import android.bluetooth.BluetoothGattCharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.BLECharacteristic
import com.bramevel.bleprotocol.connectionservice.api.gatt.GattHandler
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.ServiceWrapper
import io.reactivex.Observable
import java.util.UUID
import timber.log.Timber

class BatteryService(gattHandler: GattHandler) : ServiceWrapper(
    serviceUuid = GattHandler.SupportedServices.BATTERY_SERVICE.uuid,
    gattHandler = gattHandler
) {

    /**
     * The four characteristics are created once per service and share its gattHandler; every
     * public method below acts on exactly one of them.
     */
    private val rightEarbud: RightEarbudBatteryCharacteristic =
        RightEarbudBatteryCharacteristic(gattHandler)
    private val leftEarbud: LeftEarbudBatteryCharacteristic = LeftEarbudBatteryCharacteristic(gattHandler)
    private val mainCase: MainCaseBatteryCharacteristic = MainCaseBatteryCharacteristic(gattHandler)
    private val batteryLevel: BatteryLevelCharacteristic = BatteryLevelCharacteristic(gattHandler)

    /**
     * Fixed UUIDs for the three per-part characteristics, used as keys into
     * gattHandler.discoveredCharacteristics and exposed through the fetch functions.
     */
    companion object {
        private val rightEarbudUuid: UUID = UUID.fromString("7a573e5d-9330-4d9b-8660-63c33fc5d401")
        private val leftEarbudUuid: UUID = UUID.fromString("7a573e5d-9330-4d9b-8660-63c33fc5d402")
        private val mainCaseUuid: UUID = UUID.fromString("7a573e5d-9330-4d9b-8660-63c33fc5d403")

        fun fetchRightEarbudUuid(): UUID = rightEarbudUuid

        fun fetchLeftEarbudUuid(): UUID = leftEarbudUuid

        fun fetchMainCaseUuid(): UUID = mainCaseUuid
    }

    /**
     * Checks right earbud, then left earbud, then main case, and returns the first discovered
     * characteristic whose instanceId equals the given one; an undiscovered UUID yields null and
     * never matches, so when nothing matches, including when none was discovered, it throws
     * IllegalArgumentException.
     */
    private fun findUuidByInstanceId(instanceId: Int): UUID {
        if (gattHandler.discoveredCharacteristics[rightEarbudUuid]?.instanceId == instanceId) {
            return rightEarbudUuid
        } else if (gattHandler.discoveredCharacteristics[leftEarbudUuid]?.instanceId == instanceId) {
            return leftEarbudUuid
        } else if (gattHandler.discoveredCharacteristics[mainCaseUuid]?.instanceId == instanceId) {
            return mainCaseUuid
        }
        throw IllegalArgumentException("InstanceId not recognized")
    }

    fun disableBatteryLevelNotifications() {
        batteryLevel.setActive(false)
    }

    fun disableLeftEarbudNotifications() {
        leftEarbud.setActive(false)
    }

    fun disableMainCaseNotifications() {
        mainCase.setActive(false)
    }

    fun disableRightEarbudNotifications() {
        rightEarbud.setActive(false)
    }

    override fun onIndicationReceived(characteristic: BluetoothGattCharacteristic) {
        // Once the general BATTERY_LEVEL characteristic is among the discovered ones, every
        // indication goes to batteryLevel whatever characteristic delivered it; the per-part
        // routing only applies without it.
        val battery = if (gattHandler.discoveredCharacteristics.containsKey(BLECharacteristic.BATTERY_LEVEL.uuid)) {
            batteryLevel
        } else {
            // An unmatched instance id throws from findUuidByInstanceId and propagates out of this
            // callback.
            val uuid = findUuidByInstanceId(characteristic.instanceId)
            when {
                uuid == rightEarbudUuid -> rightEarbud
                uuid == leftEarbudUuid -> leftEarbud
                uuid == mainCaseUuid -> mainCase
                else -> {
                    Timber.d("Unknown battery instanceId ${characteristic.instanceId} ")
                    return
                }
            }
        }
        battery.onIndicationReceived(characteristic)
    }

    /**
     * Same routing as onIndicationReceived, except that the batteryLevel branch hands the data to
     * its onIndicationReceived while the per-part branch calls onNotificationReceived.
     */
    override fun onNotificationReceived(characteristic: BluetoothGattCharacteristic) {
        if (gattHandler.discoveredCharacteristics.containsKey(BLECharacteristic.BATTERY_LEVEL.uuid)) {
            batteryLevel.onIndicationReceived(characteristic)
        } else {
            val uuid = findUuidByInstanceId(characteristic.instanceId)
            val battery = when {
                uuid == rightEarbudUuid -> rightEarbud
                uuid == leftEarbudUuid -> leftEarbud
                uuid == mainCaseUuid -> mainCase
                else -> return
            }
            battery.onNotificationReceived(characteristic)
        }
    }

    /**
     * Each observe pair returns the characteristic's valueObservable and stateObservable, declared
     * nullable, so callers must handle null.
     */
    fun observeBatteryLevel(): Observable<Int>? = batteryLevel.valueObservable

    fun observeBatteryLevelChanges(): Observable<Int>? = batteryLevel.stateObservable

    fun observeLeftEarbudBatteryLevel(): Observable<Int>? = leftEarbud.valueObservable

    fun observeLeftEarbudBatteryLevelChanges(): Observable<Int>? = leftEarbud.stateObservable

    fun observeMainCaseBatteryLevel(): Observable<Int>? = mainCase.valueObservable

    fun observeMainCaseBatteryLevelChanges(): Observable<Int>? = mainCase.stateObservable

    fun observeRightEarbudBatteryLevel(): Observable<Int>? = rightEarbud.valueObservable

    fun observeRightEarbudBatteryLevelChanges(): Observable<Int>? = rightEarbud.stateObservable

    /**
     * Each read method only calls enable() on its characteristic and returns nothing itself.
     */
    fun readBatteryLevel() {
        batteryLevel.reset()
    }

    fun readLeftEarbudBatteryLevel() {
        leftEarbud.reset()
    }

    fun readMainCaseBatteryLevel() {
        mainCase.reset()
    }

    fun readRightEarbudBatteryLevel() {
        rightEarbud.reset()
    }

    /**
     * Enable and disable pairs differ only in the flag passed to setNotificationsEnabled; none of
     * them checks whether the characteristic was discovered.
     */
    fun enableBatteryLevelNotifications() {
        batteryLevel.setActive(true)
    }

    fun enableLeftEarbudNotifications() {
        leftEarbud.setActive(true)
    }

    fun enableMainCaseNotifications() {
        mainCase.setActive(true)
    }

    fun enableRightEarbudNotifications() {
        rightEarbud.setActive(true)
    }
}
