/*
 * Feeds the solar tile and its history chart from the device's historic solar data. On connection,
 * if solar is supported, it starts solar updates, subscribes to aggregated historic data on the
 * main thread, and polls for that data on one background thread every PERIOD_SECONDS. Each
 * aggregate becomes SolarChartEntries in historicData and marks tileState active. historicAverage
 * combines historicData with the simplified-label preference to produce the average text and
 * colour. Disconnection stops polling and updates and clears the subscriptions, and clearing the
 * view model also shuts the executor down.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

import android.app.Application
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.sydalio.android.Sydalio
import com.github.mikephil.charting.data.Entry
import com.bramevel.adidasheadphones.R
import device.DeviceConnectionManager
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.ui.home.HistoricDataFlag
import com.bramevel.adidasheadphones.ui.home.SolarHistoryChartHelper
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.AggregatedHistoricSolarData
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.DataType
import com.bramevel.bleprotocol.connectionservice.api.gatt.wrappers.zound.solarcharging.HistoricSolarDataSet
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.text.DecimalFormat
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * SolarTileViewModel extends the TileViewModel for the solar feature. This will return live data
 * about the historic solar data of the device and the average shown in the tile.
 *
 */
class SolarTileViewModel(context: Application, private val featureId: Long) :
    TileViewModel(context, featureId) {
    private val application = context
    private val preferences = CommonPreferences(application)
    private val solarRepository = DeviceConnectionManager(application)
    private val disposables = CompositeDisposable()
    private val preferenceDisposables = CompositeDisposable()

    /**
     * Kept so stopPeriodicRead can cancel the schedule; it is replaced on every startPeriodicRead.
     */
    private var periodicReadTask: ScheduledFuture<*>? = null

    private val simplifiedMode = MutableLiveData<Boolean>()
    private val historicData: MutableLiveData<SolarChartEntries> = MutableLiveData()

    /**
     * A single thread means reads never overlap. readHistoricData only sends requests, and the
     * replies arrive through the observeHistoricData subscription.
     */
    private val executor = Executors.newSingleThreadScheduledExecutor()

    /**
     * Emits only once both sources have a value, because each callback reads the other source's
     * current value and does nothing while it is null.
     */
    val historicAverage: LiveData<HistoricAverage> =
        MediatorLiveData<HistoricAverage>().apply {
            addSource(historicData) {
                onHistoricDataChanged(this@SolarTileViewModel, this, it)
            }
            addSource(simplifiedMode) {
                onSimplifiedChanged(this@SolarTileViewModel, this, it)
            }
        }

    /**
     * getHistoricData will return livedata to show the historic data. This will be helpful to draw
     * a chart about the command for the historic solar data. This is in format of SolarChartEntries.
     */
    fun getHistoricData(): LiveData<SolarChartEntries> = historicData

    init {
        // Seeded synchronously so historicAverage can compute as soon as the first historic data
        // arrives.
        simplifiedMode.value = preferences.isSolarSimplifiedLabel()
        // This is kept apart from the device subscriptions, so it lives until the view model is
        // cleared.
        preferenceDisposables.add(
            preferences.observeSolarSimplifiedLabel()
                .observeOn(AndroidSchedulers.mainThread()).subscribe {
                    onPreferenceChanged(
                        this,
                        it
                    )
                })
    }

    private fun startPeriodicRead() {
        Log.d(TAG, "Start periodic read of historic solar data")
        // An initial delay of 0 reads at once, then every PERIOD_SECONDS (180) until cancelled.
        periodicReadTask =
            executor.scheduleAtFixedRate(
                {
                    readHistoricData()
                },
                0,
                PERIOD_SECONDS,
                TimeUnit.SECONDS
            )
    }

    private fun stopPeriodicRead() {
        Log.d(TAG, "Stop periodic read of historic solar data")
        // Passing false lets a read that is already running finish instead of interrupting it.
        periodicReadTask?.cancel(false)
    }

    override fun onCleared() {
        // super.onCleared runs onDisconnected first, which cancels the periodic task before the
        // executor is shut down.
        super.onCleared()
        preferenceDisposables.clear()
        executor.shutdown()
    }

    override fun onDisconnected() {
        stopPeriodicRead()
        solarRepository.release()
        disposables.clear()
    }

    override fun onConnected() {
        // Without solar support nothing starts, so historicData and historicAverage stay empty.
        if (solarRepository.isSolarChargingSupported()) {
            solarRepository.startSolarUpdates()
            solarRepository.observeSolarData()
                ?.observeOn(AndroidSchedulers.mainThread())?.subscribe {
                    onAggregatedDataReceived(it)
                }
                ?.let {
                    disposables.add(it)
                }
            startPeriodicRead()
        }
    }

    private fun readHistoricData() {
        Log.d(TAG, "Read historic solar data")
        solarRepository.requestHistoricData()
    }

    private fun toChartEntries(dataSet: HistoricSolarDataSet): ArrayList<Entry> {
        val list = ArrayList<Entry>()

        // Entries are added in item order, then sample order within each item.
        dataSet.dataSet.forEach { item ->
            item.data.forEachIndexed { index, sample ->
                val x = -item.timeOffset - item.timeDelta * index
                // Battery samples are used as they are; other types are multiplied by
                // MILLIS_PER_SECOND before scaling. The x value above is the negative age: offset
                // 100, delta 60 and index 2 give x = -220.
                val y =
                    if (dataSet.dataType == DataType.BATTERY) sample.value else sample.value * MILLIS_PER_SECOND

                // Samples older than 21600 are not shown
                if ((item.timeOffset + item.timeDelta * index) < 21600.0) {
                    // A charging sample is plotted at ZERO_VALUE with the CHARGING flag; any other
                    // sample is plotted at the scaled y with the VALUE flag.
                    list.add(
                        Entry(
                            x.toFloat(),
                            if (sample.isCharging) ZERO_VALUE else SolarHistoryChartHelper.scaleValue(
                                y.toFloat()
                            ),
                            if (sample.isCharging) HistoricDataFlag.CHARGING else HistoricDataFlag.VALUE
                        )
                    )
                } else {
                    // Stops at the first sample whose age reaches the limit, dropping it and every
                    // sample and item after it.
                    return ArrayList(list.toList())
                }
            }
        }
        return ArrayList(list.toList())
    }

    private fun onAggregatedDataReceived(aggregated: AggregatedHistoricSolarData) {
        // Whole seconds since the epoch, stored with the entries.
        val timestamp = System.currentTimeMillis() / MILLIS_PER_SECOND

        historicData.value =
            SolarChartEntries(
                timestamp,
                toChartEntries(aggregated.gainData),
                toChartEntries(aggregated.drainData)
            )
        // Marks the tile active with an empty label; the average text is published separately
        // through historicAverage.
        tileState.value = TileState("", true)
    }

    private fun createHistoricAverage(
        isSimplifiedMode: Boolean,
        entries: SolarChartEntries
    ): HistoricAverage {
        val decimalFormat = DecimalFormat("#.#")

        // Unscaled gain minus unscaled drain, divided by the gain count only. For example, gain 3
        // and 5 with drain 2 gives (8 - 2) / 2 = 3. With no gain entries the result is 0.
        val av = if (entries.gainEntries.size == 0) ZERO_VALUE else {
            (
                    entries.gainEntries.fold(ZERO_VALUE) { sum, entry ->
                        sum + SolarHistoryChartHelper.unscaleValue(entry.y)
                    } -
                            entries.drainEntries.fold(ZERO_VALUE) { sum, entry ->
                                sum + SolarHistoryChartHelper.unscaleValue(entry.y)
                            }
                    ) / entries.gainEntries.size
        }
        // Zero counts as positive, so an empty history shows as a gain with a plus sign.
        val positive: Boolean = av >= 0
        val value: String =
            if (isSimplifiedMode) {
                Sydalio.getFormattedStringForView(
                    application.resources,
                    if (positive) R.string.home_solar_tile_simplified_gain else R.string.home_solar_tile_simplified_drain,
                    entries.durationHours
                )
            } else {
                // The sign is added by hand and the magnitude is formatted with at most one
                // decimal, so -1.5 becomes "-1.5" and 3.0 becomes "+3".
                Sydalio.getFormattedStringForView(
                    application.resources,
                    R.string.home_solar_tile_history_average,
                    "${if (positive) "+" else "-"}${decimalFormat.format(abs(av))}"
                )
            }

        // The colour follows the same sign test: one colour resource when positive, white
        // otherwise.
        return HistoricAverage(
            value,
            ContextCompat.getColor(
                application,
                if (positive) R.color.adidasYellow else R.color.white
            )
        )
    }

    companion object {
        private fun onHistoricDataChanged(
            viewModel: SolarTileViewModel,
            mediator: MediatorLiveData<HistoricAverage>,
            entries: SolarChartEntries
        ) {
            // Nothing is emitted until simplifiedMode has a value.
            viewModel.simplifiedMode.value?.also { isSimplifiedMode ->
                mediator.value = (viewModel.createHistoricAverage(isSimplifiedMode, entries))
            }
        }

        private fun onSimplifiedChanged(
            viewModel: SolarTileViewModel,
            mediator: MediatorLiveData<HistoricAverage>,
            isSimplifiedMode: Boolean
        ) {
            // Nothing is emitted until the first historic data has arrived.
            viewModel.historicData.value?.also { entries ->
                mediator.value = (viewModel.createHistoricAverage(isSimplifiedMode, entries))
            }
        }

        private fun onPreferenceChanged(viewModel: SolarTileViewModel, value: Boolean) {
            // Reads the preference again instead of using the emitted value.
            viewModel.simplifiedMode.value = viewModel.preferences.isSolarSimplifiedLabel()
        }
    }
}

private const val TAG = "SolarHomeTileViewModel"
/**
 * Used both to turn milliseconds into seconds and to multiply non-battery samples.
 */
private const val MILLIS_PER_SECOND = 1000
private const val ZERO_VALUE = 0f
/**
 * The polling interval in seconds, used with TimeUnit.SECONDS.
 */
private const val PERIOD_SECONDS = 180L
