package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.view.Gravity
import android.view.WindowManager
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

    /** Prints the texts of each window shown (the activity's, then those over it) and draws them one over the other. */
    private fun show(activity: Activity, step: Int) {
        val windows = HomeHost.windows(activity)
        println("== screen $step: ${activity.javaClass.simpleName}")
        val bitmap = Bitmap.createBitmap(windows[0].width, windows[0].height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        windows.forEachIndexed { i, window ->
            val params = window.layoutParams as WindowManager.LayoutParams
            if (i > 0) println("  -- a window over it:")
            HomeHost.texts(window).forEach { println("  $it") }
            // the system dims what lies behind a dialog
            if (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0)
                canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
            // where the system places a window smaller than the screen (a dialog: centred)
            val at = Rect().also { Gravity.apply(params.gravity, window.width, window.height, Rect(0, 0, bitmap.width, bitmap.height), params.x, params.y, it) }
            canvas.save()
            canvas.translate(at.left.toFloat(), at.top.toFloat())
            window.draw(canvas)
            canvas.restore()
        }
        val file = File("$png-$step.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.absolutePath}")
    }
}
