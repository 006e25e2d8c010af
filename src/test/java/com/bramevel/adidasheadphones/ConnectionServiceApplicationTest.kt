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

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ConnectionServiceApplicationTest {
    // The app's id and secret, as res/raw/sydalio_settings holds them.
    private val host = TranslationHost("5f3a9c1e7b2d4a0012c4e8f1", "local-development-secret")
        .also { TestConnectionServiceApplication.translationHost = it }

    @After
    fun tearDown() {
        host.stop()
        TestConnectionServiceApplication.translationHost = null
    }

    @Test
    fun applicationStartsTheTranslationSdkWithTheHostsTexts() {
        host.put("en", "main", "app_name", "Headphones from the host")
        val app = RuntimeEnvironment.getApplication()
        assertEquals(true, Sydalio.checkInitialized())
        assertEquals("Headphones from the host", Sydalio.getStringForView(app.resources, R.string.app_name))
    }
}
