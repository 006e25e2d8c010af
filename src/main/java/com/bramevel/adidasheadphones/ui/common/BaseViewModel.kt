/*
 * Base for screen view models: it holds one LiveData of wrapped navigation and message events, an
 * integer state field, and preferences used for device checks. Subclasses supply onRetry and
 * releaseResources. retry forwards to the first, and onCleared forwards to the second. The
 * companion turns a lambda into a ViewModelProvider.Factory, so each view model can build its own
 * dependencies.
 */
package com.bramevel.adidasheadphones.ui.common

import android.app.Application
import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavDirections
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.ui.utils.events.Event
import com.bramevel.adidasheadphones.ui.utils.events.Navigation

/**
 * Main class for all the ViewModels that's takes care for methods required for both Activities and Fragments.
 */
@StabilityInferred(parameters = 0)
abstract class BaseViewModel(
    context: Application,
    val commonPreferences: CommonPreferences = CommonPreferences(context)
) : AndroidViewModel(context) {

    /**
     * Observers receive each emission wrapped in an Event, and setting value must happen on the
     * main thread.
     */
    val navigationEvents: MutableLiveData<Event<Navigation>> = MutableLiveData()

    /**
     * @see STATE_IDLE
     * @see STATE_ACTIVE
     * @see STATE_DONE
     */
    var state: Int = BaseViewModel.STATE_IDLE

    /**
     * Retry delegate.
     * Retries a state operation.
     * @see retry
     */
    protected abstract fun onRetry()

    /**
     * The framework calls this once, when the owner is gone for good, so cleanup belongs in
     * releaseResources.
     */
    override fun onCleared() = releaseResources()

    /**
     * Releases resources held by the ViewModel; called when it is cleared.
     */
    protected abstract fun releaseResources()

    /**
     * Gets whether the Headphone has a name.
     */
    fun hasConnectedDeviceName(): Boolean {
        // Returns false when there is no current device, or when its deviceId is null or empty.
        return !commonPreferences.getCurrentDevice()?.deviceId.isNullOrEmpty()
    }

    /**
     * Emits a message event.
     * @param messageId id of the message.
     */
    protected fun emitMessage(messageId: Int) {
        // Uses the value setter, so callers must be on the main thread.
        navigationEvents.value = Event(Navigation.Message(messageId))
    }

    /**
     * Emits a navigation event to the given destination.
     */
    protected fun emitNavigation(destination: NavDirections) {
        navigationEvents.value = Event(Navigation.Destination(destination))
    }

    /**
     * Retry.
     * Retries a state operation.
     */
    fun retry() {
        onRetry()
    }

    companion object {
        /**
         * @see [state]
         */
        const val STATE_IDLE = 0
        /**
         * Nothing in this class moves state between these values; subclasses and callers assign
         * it.
         */
        const val STATE_ACTIVE = 1
        const val STATE_DONE = 2

        /**
         * Implements ViewModel factory in a simple way so every ViewModel must implement its factory method as
         * static one to satisfy the conventions.
         * Inside of the method, the ViewModel can create requirements like use cases, repositories etc.
         */
        fun <VM : ViewModel> viewModelFactory(f: () -> VM) =
            object : ViewModelProvider.Factory {
                // aClass is not consulted. Each create call runs f again, building a fresh
                // instance that is returned as T.
                override fun <T : ViewModel> create(aClass: Class<T>) = f() as T
            }
    }
}
