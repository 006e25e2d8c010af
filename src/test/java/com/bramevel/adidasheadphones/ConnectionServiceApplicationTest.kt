/*
 * Checks that the Application Robolectric starts brings up the translation SDK against a local
 * TranslationHost. The host is handed to TestConnectionServiceApplication before the lazily loaded
 * Application exists, so its onCreate points the SDK at this host. One test reads the English text
 * at start; the other switches to German with hasKey and syncs again. Teardown stops the host,
 * clears the shared reference, resets the language choice and restores the default Locale.
 */
package com.bramevel.adidasheadphones

import com.sydalio.android.Sydalio
import com.sydalio.host.TranslationHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ConnectionServiceApplicationTest {
    // The app's id and secret, as res/raw/sydalio_settings holds them.
    private val host = TranslationHost("5f2a7d5fae729b667f9616b1", "local-development-secret")
        .also { TestConnectionServiceApplication.translationHost = it }

    /**
     * Saved when the test instance is built, so tearDown can undo a Locale change made during a
     * test.
     */
    private val locale = Locale.getDefault()

    @After
    fun tearDown() {
        host.stop()
        TestConnectionServiceApplication.translationHost = null
        // The SDK keeps its preferences between tests: the choice is reset as the app resets it.
        Sydalio.hasKey(null)
        Locale.setDefault(locale)
    }

    @Test
    fun applicationStartsTheTranslationSdkWithTheHostsTexts() {
        // The text is put before getApplication, so the host holds it by the time the Application
        // starts the SDK.
        host.put("en", "main", "app_name", "Headphones from the host")
        val app = RuntimeEnvironment.getApplication()
        assertEquals(true, Sydalio.checkInitialized())
        assertEquals("Headphones from the host", Sydalio.getStringForView(app.resources, R.string.app_name))
    }

    @Test
    fun theNextSyncAfterALanguageSwitchFetchesTheChosenLanguage() {
        host.put("de", "main", "app_name", "Kopfhörer vom Host")
        val app = RuntimeEnvironment.getApplication()
        // The switch as AppUtils.verifySydalioLanguage makes it, then the next sync.
        assertEquals(true, Sydalio.hasKey("de"))
        Sydalio.loadTranslations(null)
        assertEquals("Kopfhörer vom Host", Sydalio.getStringForView(app.resources, R.string.app_name))
    }
}
