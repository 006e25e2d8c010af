/*
 * Drives NewsletterViewModel's subscribe and unsubscribe requests and reads the one status event
 * each request posts to statusLiveData. The first request runs with no stored address. The second
 * runs after the application's newsletter server is closed. Both are expected to end in ERROR for
 * their task type.
 */
package com.bramevel.adidasheadphones.ui.common

import android.os.Looper
import com.bramevel.adidasheadphones.TestConnectionServiceApplication
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus.Status
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus.TaskType
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The newsletter opt-in's error paths (the screen test of settings runs the subscription), against the newsletter stand-in. */
@RunWith(RobolectricTestRunner::class)
class NewsletterViewModelTest {
    private val viewModel = NewsletterViewModel(RuntimeEnvironment.getApplication())

    private fun status(request: () -> Job): RequestStatus {
        // Cleared so that a status left by the earlier request can't be read as this request's
        // answer.
        viewModel.statusLiveData.value = null
        val job = request()
        val end = System.currentTimeMillis() + 30000
        // Turns the main looper in 10 ms steps, for up to 30 s, while the request's posts arrive
        // from other threads.
        while (viewModel.statusLiveData.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        // Fails with "no answer" only if time ran out while the job was still running and nothing
        // had been posted.
        check(job.isCompleted || viewModel.statusLiveData.value != null) { "no answer" }
        return viewModel.statusLiveData.value!!.getContentIfNotHandled()!!
    }

    @Test
    fun anUnsubscribeWithNothingStoredAndAnUnreachableServicePostErrors() {
        val nothingStored = status { viewModel.unsubscribeFromNewsletter() }
        assertEquals(TaskType.UNSUBSCRIBE to Status.ERROR, nothingStored.taskType to nothingStored.status)
        // With the server closed, the subscribe request can't be delivered.
        TestConnectionServiceApplication.newsletter.close()
        val unreachable = status { viewModel.subscribeToNewsletter("runner@example.com") }
        assertEquals(TaskType.SUBSCRIBE to Status.ERROR, unreachable.taskType to unreachable.status)
        // ifEmpty maps an empty stored address to null, so both "no address" and "" pass.
        assertEquals(null, viewModel.getStoredEmail()?.ifEmpty { null })
    }
}
