package com.bramevel.adidasheadphones

import android.os.Bundle
import com.sydalio.host.TranslationHost
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric builds this in place of the manifest's ConnectionServiceApplication in every test and
 * in the start (its "Test" name convention): before the app's own onCreate starts the translation
 * SDK, the SydalioHost meta-data is pointed at a TranslationHost on 127.0.0.1, so no run reaches
 * the SDK's outside host. Retrofit, as on Android, calls back on the main thread.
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
        super.onCreate()
    }

    companion object {
        /** The host the next Application points at; a test may set its own before the Application starts. */
        @JvmStatic
        var translationHost: TranslationHost? = null
    }
}
