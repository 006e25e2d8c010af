/*
 * Public access to the earbud and case battery UUIDs that BatteryService keeps in its companion.
 */
package battery

import java.util.UUID

object BatteryServiceUuids {
    fun getRightEarbudBatteryUuid(): UUID = BatteryService.fetchRightEarbudUuid()

    fun getLeftEarbudBatteryUuid(): UUID = BatteryService.fetchLeftEarbudUuid()

    fun getMainCaseBatteryUuid(): UUID = BatteryService.fetchMainCaseUuid()
}
