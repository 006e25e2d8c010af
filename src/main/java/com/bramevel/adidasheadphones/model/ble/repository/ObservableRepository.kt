/*
 * Caches the newest value from one or more device observables and exposes it as a Flow, while
 * subclasses say how to read from and write to the device. The constructor merges all given
 * observables into one subscription that pushes every emission into a single-slot replay
 * SharedFlow. observe() triggers a read only while that slot is empty, and write() may fill the
 * slot before sending. dispose() ends the subscription.
 */
package com.bramevel.adidasheadphones.model.ble.repository

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import timber.log.Timber

abstract class ObservableRepository<T>(
    vararg observables: Observable<T>
) {
    private val disposables = CompositeDisposable()
    /**
     * A replay of one with DROP_OLDEST means tryEmit always succeeds, and a new collector gets
     * only the newest value at once.
     */
    private val valueFlow: MutableSharedFlow<T> = MutableSharedFlow(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    init {
        disposables.add(
            Observable.merge(
                observables.asList()
            ).subscribe {
                valueFlow.tryEmit(it)
            }
        )
    }

    open fun onStart() {}

    open fun onStop() {}

    protected open fun shouldWriteThrough(): Boolean {
        return false
    }

    fun dispose() {
        disposables.dispose()
    }

    protected fun getLatestValue(): T? {
        val replayCache = valueFlow.replayCache
        // The replay cache holds at most one element, so index 0 is the newest value.
        return if (replayCache.isNotEmpty()) replayCache[0] else null
    }

    fun observe(): Flow<T> {
        Timber.d("${javaClass.simpleName} - Read")

        // Read from the device when no value has been cached yet.
        if (getLatestValue() == null) {
            refresh()
        }

        return valueFlow
    }

    fun reload() {
        refresh()
    }

    protected abstract fun refresh()

    open fun write(value: T) {
        Timber.d("${javaClass.simpleName} - Write: $value")

        /*
         * We only write the value to our local repository
         * if shouldWriteThrough value is true.
         */
        if (shouldWriteThrough()) {
            // Here the cache updates before the device confirms anything.
            valueFlow.tryEmit(value)
        }
        sendToDevice(value)
    }

    protected abstract fun sendToDevice(value: T)
}
