/*
 * Holds the newsletter opt-in flag and email address, both read from CommonPreferences, and sends
 * subscribe and unsubscribe requests through SalesforceWebAPIController. Each request starts in
 * viewModelScope and runs the controller call on the IO dispatcher. Any exception from that call
 * becomes Result.Error. On success the result is saved to preferences, and every request posts a
 * RequestStatus, wrapped in a StatusEvent, to statusLiveData. The setters change only the
 * in-memory fields, while the request methods change only preferences, so the two can drift apart.
 */
package com.bramevel.adidasheadphones.ui.common

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus
import com.bramevel.adidasheadphones.model.newsletter.Result
import com.bramevel.adidasheadphones.model.newsletter.SalesforceWebAPIController
import com.bramevel.adidasheadphones.ui.utils.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 *  Keeps the newsletter subscription state and runs subscribe and unsubscribe requests.
 */
class NewsletterViewModel(context: Application) : AndroidViewModel(context) {

    private val application = context
    val appContext: Application
        get() = application

    /**
     * Observers receive one StatusEvent for each finished request, and postValue lets it be posted
     * from any thread.
     */
    val statusLiveData = MutableLiveData<Event<RequestStatus>>()

    /**
     * Only the controller calls run on this dispatcher; result handling and posting resume on the
     * viewModelScope dispatcher.
     */
    private val dispatcher = Dispatchers.IO

    private val preferences = CommonPreferences(context)

    private var controller = SalesforceWebAPIController()

    fun getStoredEmail(): String? {
        return preferences.getNewsletterAddress()
    }

    /**
     * Read once when the view model is built; later writes made by saveSubscription do not refresh
     * this field or email.
     */
    private var subscribed = preferences.isNewsletterChecked()

    private var email: String? = preferences.getNewsletterAddress()

    fun isSubscribed(): Boolean {
        return subscribed
    }

    fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }

    fun getEmail(): String? {
        return email
    }

    fun setEmail(email: String?) {
        this.email = email
    }

    /**
     * The local status shadows the parameter; it is built from all four arguments before being
     * wrapped for the LiveData.
     */
    private fun postStatus(type: RequestStatus.TaskType, status: RequestStatus.Status, message: String, emailaddress: String?) {
        val status = RequestStatus(type, status, message, emailaddress)
        statusLiveData.postValue(Event(status))
    }

    private fun saveSubscription(subscribed: Boolean, address: String?) {
        preferences.setNewsletterChecked(subscribed)
        preferences.setNewsletterAddress(address)
    }


    /**
     * Returns the launched Job so callers can join or cancel it. Preferences are written only on
     * Result.Success, so a failed call leaves the stored flag and address unchanged.
     */
    fun subscribeToNewsletter(emailAddress: String): Job {
        return viewModelScope.launch {
            // Any exception thrown by the controller call is turned into Result.Error carrying its
            // message, so the when below always sees a Result.
            val result = try {
                withContext(dispatcher) {
                    controller.registerUserEmail(emailAddress)
                }
            } catch (e: Throwable) {
                Timber.e(e, "Problem while trying to subscribe $emailAddress")
                Result.Error(e.message)
            }

            when (result) {
                is Result.Success -> {
                    saveSubscription(true, emailAddress)
                    postStatus(RequestStatus.TaskType.SUBSCRIBE, RequestStatus.Status.SUCCESS, "Account registered", emailAddress)
                }

                is Result.Error -> {
                    postStatus(RequestStatus.TaskType.SUBSCRIBE, RequestStatus.Status.ERROR, "Account registration failed", emailAddress)
                }
            }
        }
    }

    fun unsubscribeFromNewsletter(): Job {
        return viewModelScope.launch {

            // Uses the stored address, not the email field, so an address set with setEmail but
            // never saved is not unsubscribed.
            val address = preferences.getNewsletterAddress()

            // With nothing stored, an ERROR status with a null address is posted and no network
            // call is made.
            if(address == null) {
                postStatus(RequestStatus.TaskType.UNSUBSCRIBE, RequestStatus.Status.ERROR, "Cannot unsubscribe, there is no email address", address)

                return@launch
            }

            val result = try {
                withContext(dispatcher) {
                    controller.unregisterUserEmail(address)
                }
            } catch (e: Throwable) {
                Timber.e(e, "Problem while trying to unsubscribe $address")
                Result.Error(e.message)
            }

            when (result) {
                is Result.Success -> {
                    // Storing null here means a second unsubscribe stops at the null check above.
                    saveSubscription(false, null)
                    postStatus(RequestStatus.TaskType.UNSUBSCRIBE, RequestStatus.Status.SUCCESS, "Account unregistered", address)
                }

                is Result.Error -> {
                    postStatus(RequestStatus.TaskType.UNSUBSCRIBE, RequestStatus.Status.ERROR, "Account unregistration failed", address)
                }
            }
        }

    }


}
