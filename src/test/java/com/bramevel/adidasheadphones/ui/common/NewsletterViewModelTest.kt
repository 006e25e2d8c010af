package com.bramevel.adidasheadphones.ui.common

import android.os.Looper
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus.Status
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus.TaskType
import host.newsletter.NewsletterServer
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The newsletter opt-in of the optional guide and settings, against the newsletter stand-in. */
@RunWith(RobolectricTestRunner::class)
class NewsletterViewModelTest {
    private val server = NewsletterServer()
    private val defaultUrl = BuildConfig.NEWSLETTER_API_URL.also { BuildConfig.NEWSLETTER_API_URL = server.baseUrl }
    private val viewModel = NewsletterViewModel(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        server.close()
        BuildConfig.NEWSLETTER_API_URL = defaultUrl
    }

    private fun status(request: () -> Job): RequestStatus {
        viewModel.statusLiveData.value = null
        val job = request()
        val end = System.currentTimeMillis() + 5000
        while (viewModel.statusLiveData.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        check(job.isCompleted || viewModel.statusLiveData.value != null) { "no answer" }
        return viewModel.statusLiveData.value!!.getContentIfNotHandled()!!
    }

    @Test
    fun subscribeThenUnsubscribe() {
        val subscribed = status { viewModel.subscribeToNewsletter("runner@example.com") }
        assertEquals(TaskType.SUBSCRIBE to Status.SUCCESS, subscribed.taskType to subscribed.status)
        assertEquals(setOf("runner@example.com"), server.subscribers.toSet())
        assertEquals("runner@example.com", viewModel.getStoredEmail())

        val unsubscribed = status { viewModel.unsubscribeFromNewsletter() }
        assertEquals(TaskType.UNSUBSCRIBE to Status.SUCCESS, unsubscribed.taskType to unsubscribed.status)
        assertEquals(emptySet<String>(), server.subscribers.toSet())

        val nothingStored = status { viewModel.unsubscribeFromNewsletter() }
        assertEquals(TaskType.UNSUBSCRIBE to Status.ERROR, nothingStored.taskType to nothingStored.status)
    }

    @Test
    fun invalidAddressIsRefused() {
        val refused = status { viewModel.subscribeToNewsletter("not-an-address") }
        assertEquals(TaskType.SUBSCRIBE to Status.ERROR, refused.taskType to refused.status)
        assertEquals(null, viewModel.getStoredEmail()?.ifEmpty { null })
    }
}
