package com.bramevel.adidasheadphones

import android.os.Bundle
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.sydalio.host.TranslationHost
import host.firmware.FirmwareStore
import host.newsletter.NewsletterServer
import host.spotify.SpotifyWebApiServer
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric builds this in place of the manifest's ConnectionServiceApplication in every test and
 * in the start (its "Test" name convention): before the app's own onCreate starts the translation
 * SDK, the SydalioHost meta-data is pointed at a TranslationHost on 127.0.0.1, and BuildConfig's
 * firmware store, newsletter and music Web API addresses at fresh stand-ins on 127.0.0.1 (the last
 * Application's are closed), so no run reaches an outside host. Retrofit, as on Android, calls back
 * on the main thread, and the manifest's start-up provider (WorkManager) runs before the app's onCreate.
 */
class TestConnectionServiceApplication : ConnectionServiceApplication() {
    override fun onCreate() {
        val host = translationHost ?: resources.openRawResource(R.raw.sydalio_settings).use {
            val settings = JSONObject(String(it.readBytes()))
            TranslationHost(settings.getString("appId"), settings.getString("apiSecret"))
        }.also { translationHost = it }
        val info = shadowOf(packageManager).getInternalMutablePackageInfo(packageName).applicationInfo
        info.metaData = (info.metaData ?: Bundle()).apply { putString("SydalioHost", host.url()) }
        // Retrofit calls back on the main thread when its platform is Android, which it tells by the VM's name.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { Class.forName("retrofit2.Platform", true, javaClass.classLoader) } finally { System.setProperty("java.vm.name", vm) }
        startStandIns()
        // Android starts the manifest's providers before the Application's onCreate, the work
        // library's start-up among them; Robolectric does not. The last Application's go first.
        listOf(AppInitializer::class.java to "sInstance", WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance")
            .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
        Robolectric.setupContentProvider(InitializationProvider::class.java, "$packageName.androidx-startup")
        super.onCreate()
    }

    companion object {
        /** The host the next Application points at; a test may set its own before the Application starts. */
        @JvmStatic
        var translationHost: TranslationHost? = null

        /** The firmware store of this Application: it publishes nothing until a run publishes. */
        @JvmStatic
        lateinit var firmwareStore: FirmwareStore

        /** The newsletter service of this Application, with no subscribers yet. */
        @JvmStatic
        lateinit var newsletter: NewsletterServer

        /** The music Web API of this Application: user "Runner" with token "token-1", 45 playlists, 25 albums, 30 artists. */
        @JvmStatic
        lateinit var spotifyWebApi: SpotifyWebApiServer

        private fun startStandIns() {
            if (this::firmwareStore.isInitialized) listOf(firmwareStore, newsletter, spotifyWebApi).forEach { it.close() }
            firmwareStore = FirmwareStore().also { BuildConfig.FIRMWARE_STORE_URL = it.baseUrl }
            newsletter = NewsletterServer().also { BuildConfig.NEWSLETTER_API_URL = it.baseUrl }
            spotifyWebApi = SpotifyWebApiServer("token-1", "Runner", playlistCount = 45, albumCount = 25, artistCount = 30)
                .also { BuildConfig.SPOTIFY_WEB_API_URL = it.baseUrl }
        }
    }
}
