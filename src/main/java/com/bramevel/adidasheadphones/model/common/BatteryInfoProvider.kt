/*
 * Turns the battery readings of the connected device into one BatteryLevel stream and starts fresh
 * reads on request. batteryType picks the layout from the device's feature flags, and
 * getBatteryLevels and requestBatteryUpdate both branch on it, so each call re-evaluates the
 * connected device. Per-part level streams come from the BatteryService session reached through
 * BleConnectionController; each change stream is handed with its current-level counterpart to
 * Observable.merge. The companion helpers wrap the raw integers in the matching BatteryLevel subtype.
 * Subclasses share deviceHelper, which is built from the context given to the constructor.
 */
package com.bramevel.adidasheadphones.model.common

import android.content.Context
import app.battery.model.BatteryLevel
import app.battery.model.EarbudsBattery
import app.battery.model.EarbudsWithCaseBattery
import app.battery.model.SingleBattery
import battery.BatteryService
import com.bramevel.adidasheadphones.model.battery.DeviceBatteryType
import connection.BleConnectionController
import io.reactivex.Observable
import timber.log.Timber

abstract class BatteryInfoProvider(private val context: Context) {
    /**
     * Created once per provider from the constructor's context and shared with subclasses; every
     * battery query below goes through it.
     */
    protected val deviceHelper = BleConnectionController(context)

    /**
     * Private helpers that wrap raw integers into the BatteryLevel subtype each branch of
     * getBatteryLevels emits.
     */
    companion object {
        private fun singleBatteryLevel(leftEarbudBatteryLevel: Int): BatteryLevel {
            return SingleBattery(
                leftEarbudBatteryLevel
            )
        }

        private fun earbudsBatteryLevel(leftEarbudBatteryLevel: Int, rightEarbudBatteryLevel: Int): BatteryLevel {
            return EarbudsBattery(
                leftEarbudBatteryLevel,
                rightEarbudBatteryLevel
            )
        }

        private fun earbudsWithCaseBatteryLevel(
            leftEarbudBatteryLevel: Int,
            rightEarbudBatteryLevel: Int,
            mainCaseBatteryLevel: Int
        ): BatteryLevel {
            return EarbudsWithCaseBattery(
                leftEarbudBatteryLevel,
                rightEarbudBatteryLevel,
                mainCaseBatteryLevel
            )
        }
    }

    // The battery layout is derived from the feature bits of the connected device
    val batteryType: DeviceBatteryType
        get() {
            // The getter has no backing field, so every access re-checks the connected device;
            // when no device is connected the result is UNKNOWN.
            return deviceHelper.getConnectedDevice()?.let {
                when {
                    // The checks run in order and the first match wins, so a device reporting both
                    // feature 1L and 2L is treated as SINGLE, never EARBUDS.
                    deviceHelper.supportsFeature(it,
                        1L)    -> {
                        DeviceBatteryType.SINGLE
                    }
                    deviceHelper.supportsFeature(it,
                        2L)   -> {
                        DeviceBatteryType.EARBUDS
                    }
                    deviceHelper.supportsFeature(it,
                        2199023255552L)     -> {
                        DeviceBatteryType.EARBUDS_WITH_CASE
                    }
                    else                                       -> {
                        DeviceBatteryType.UNKNOWN
                    }
                }
            } ?: DeviceBatteryType.UNKNOWN
        }

    /**
     * Looked up anew on every call, so no session is cached; the result is null when there is no
     * service or the service has no batteryService.
     */
    private fun getBatteryService(): BatteryService? {
        return deviceHelper.getService()?.getBatteryService()
    }

    fun observeConnectionState(): Observable<Boolean> {
        return deviceHelper.observeServiceStatus()
    }

    /**
     * Returns null only for UNKNOWN, so callers must handle a missing stream when the device type
     * is not recognised.
     */
    fun getBatteryLevels(): Observable<BatteryLevel>? {
        return when (batteryType) {
            DeviceBatteryType.SINGLE             -> {
                singleBatteryLevels().map { it: Int ->
                    singleBatteryLevel(
                        it
                    )
                }
            }
            DeviceBatteryType.EARBUDS            -> {
                Observable.combineLatest(earbudPairLevels(),
                        rightEarbudLevels()) { leftLevel, rightLevel ->
                    earbudsBatteryLevel(
                        leftLevel,
                        rightLevel
                    )
                }
            }
            DeviceBatteryType.EARBUDS_WITH_CASE  -> {
                // The lambda receives levels in the order the streams are given (left, right,
                // case), which must match the argument order of EarbudsWithCaseBattery.
                Observable.combineLatest(
                    earbudPairLevels(),
                    rightEarbudLevels(),
                    caseLevels()
                ) {
                        leftLevel,
                        rightLevel,
                        caseLevel -> earbudsWithCaseBatteryLevel(
                    leftLevel,
                    rightLevel,
                    caseLevel
                )
                }
            }
            DeviceBatteryType.UNKNOWN -> {
                Timber.d("Unknown battery in device ${deviceHelper.getConnectedDevice()}")
                null
            }
        }
    }

    /**
     * Only starts reads; new values arrive through the streams from getBatteryLevels. The result
     * is null when no session is found, and in the multi-read branches it reflects only the last
     * read.
     */
    fun requestBatteryUpdate(): Unit? {
        return when (batteryType) {
            DeviceBatteryType.SINGLE             -> {
                getBatteryService()?.readBatteryLevel()
            }
            DeviceBatteryType.EARBUDS            -> {
                // Each read resolves the session separately, so if the session is missing that
                // read is skipped without any error.
                getBatteryService()?.readLeftEarbudBatteryLevel()
                getBatteryService()?.readRightEarbudBatteryLevel()
            }
            DeviceBatteryType.EARBUDS_WITH_CASE -> {
                getBatteryService()?.readLeftEarbudBatteryLevel()
                getBatteryService()?.readRightEarbudBatteryLevel()
                getBatteryService()?.readMainCaseBatteryLevel()
            }
            DeviceBatteryType.UNKNOWN -> {
                Timber.d("Unknown battery type for device ${deviceHelper.getConnectedDevice()}")
            }
        }
    }

    /**
     * Feeds the left-earbud level by handing the change stream and the current-level stream
     * together to Observable.merge.
     */
    private fun earbudPairLevels(): Observable<Int> {
        val leftEarbudLevelUpdates = getBatteryService()?.observeLeftEarbudBatteryLevelChanges() ?: Observable.empty()
        val currentLeftEarbudLevel = getBatteryService()?.observeLeftEarbudBatteryLevel() ?: Observable.empty()
        return Observable.merge(
            leftEarbudLevelUpdates,
            currentLeftEarbudLevel
        )
    }

    private fun rightEarbudLevels(): Observable<Int> {
        val rightEarbudLevelUpdates = getBatteryService()?.observeRightEarbudBatteryLevelChanges() ?: Observable.empty()
        val currentRightEarbudLevel = getBatteryService()?.observeRightEarbudBatteryLevel() ?: Observable.empty()
        return Observable.merge(
            rightEarbudLevelUpdates,
            currentRightEarbudLevel
        )
    }

    private fun caseLevels(): Observable<Int> {
        val caseBatteryLevelUpdates = getBatteryService()?.observeMainCaseBatteryLevelChanges() ?: Observable.empty()
        val currentCaseBatteryLevel = getBatteryService()?.observeMainCaseBatteryLevel() ?: Observable.empty()
        return Observable.merge(
            caseBatteryLevelUpdates,
            currentCaseBatteryLevel
        )
    }

    /**
     * Reads the device-wide battery level streams, which SINGLE devices use instead of the
     * per-earbud ones.
     */
    private fun singleBatteryLevels(): Observable<Int> {
        val leftEarbudLevelUpdates = getBatteryService()?.observeBatteryLevelChanges() ?: Observable.empty()
        val currentLeftEarbudLevel = getBatteryService()?.observeBatteryLevel() ?: Observable.empty()
        return Observable.merge(
            leftEarbudLevelUpdates,
            currentLeftEarbudLevel
        )
    }
}
