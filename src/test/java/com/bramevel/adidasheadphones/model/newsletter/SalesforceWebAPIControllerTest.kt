package com.bramevel.adidasheadphones.model.newsletter

import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.utils.EmailValidator
import host.newsletter.NewsletterServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SalesforceWebAPIControllerTest {
    private val server = NewsletterServer()
    private val defaultUrl = BuildConfig.NEWSLETTER_API_URL.also { BuildConfig.NEWSLETTER_API_URL = server.baseUrl }
    private val controller = SalesforceWebAPIController()

    @After
    fun tearDown() {
        server.close()
        BuildConfig.NEWSLETTER_API_URL = defaultUrl
    }

    @Test
    fun subscribeAndUnsubscribe() {
        assertTrue(controller.registerUserEmail("runner@example.com") is Result.Success)
        assertEquals(Result.Success(true), controller.getSubscriptionStatus("runner@example.com"))
        assertTrue(controller.unregisterUserEmail("runner@example.com") is Result.Success)
        assertEquals(Result.Success(false), controller.getSubscriptionStatus("runner@example.com"))
        assertTrue(controller.unregisterUserEmail("runner@example.com") is Result.Error)
    }

    @Test
    fun invalidEmailIsRefused() {
        assertFalse(EmailValidator.isValid("not-an-email"))
        assertTrue(EmailValidator.isValid("runner@example.com"))
        assertTrue(controller.registerUserEmail("not-an-email") is Result.Error)
        assertTrue(server.subscribers.isEmpty())
    }
}
