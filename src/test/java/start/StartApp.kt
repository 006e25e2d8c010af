package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.bramevel.adidasheadphones.ui.home.HomeHost
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (not a test): starts the app as Android would — the manifest's launcher activity, with
 * the app's Application class and its BLEService bound — next to the simulated headset advertising
 * nearby, prints the texts on the screen and writes it as a PNG. -Dstart.tap="TEXT,TEXT" taps the
 * views showing those texts one after the other, the way a user would, printing and drawing each
 * screen reached.
 *   mvn -q -B test -Dtest=StartApp [-Dstart.tap=...] [-Dstart.png=target/start]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi", shadows = [ShadowHeadsetGatt::class, ShadowHeadsetDevice::class])
class StartApp {
    private val png = System.getProperty("start.png", "target/start")

    @Test
    fun start() {
        BleHost.start().startAdvertising()
        HomeHost.bindService()
        HomeHost.grantPermissions()
        var activity = runCatching { HomeHost.launch() }.getOrElse {
            if (it !is ClassNotFoundException) throw it
            error("The manifest's launcher ${it.message} is not in the build yet: it still stands in pending/")
        }
        show(activity, 0)
        System.getProperty("start.tap", "").split(',').filter { it.isNotBlank() }.forEachIndexed { i, text ->
            HomeHost.tap(activity, text.trim())
            // a screen of another activity of the app (settings) opens on top
            shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }?.let { started ->
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
                HomeHost.settle(activity)
            }
            show(activity, i + 1)
        }
    }

    private fun show(activity: Activity, step: Int) {
        val root = activity.window.decorView
        println("== screen $step: ${activity.javaClass.simpleName}")
        HomeHost.texts(activity).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("$png-$step.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.absolutePath}")
    }
}
