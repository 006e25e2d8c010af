package start

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bramevel.adidasheadphones.ui.home.HomeHost
import com.bramevel.bleprotocol.connectionservice.api.BleHost
import host.ble.ShadowHeadsetDevice
import host.ble.ShadowHeadsetGatt
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start (not a test): starts the app as Android would — the manifest's launcher activity, with
 * the app's Application class — next to the simulated headset advertising nearby, prints the texts
 * on the screen and writes it as a PNG. -Dstart.tap="TEXT,TEXT" taps the views showing those texts
 * one after the other, the way a user would, printing and drawing each screen reached.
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
        val app = RuntimeEnvironment.getApplication()
        // the user allows nearby devices when the system asks
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val launcher = app.packageManager.queryIntentActivities(launch, 0).firstOrNull()?.activityInfo?.name
            ?: error("The manifest names no launcher activity (MAIN/LAUNCHER intent filter)")
        val launcherClass = runCatching { Class.forName(launcher) }.getOrElse {
            error("The manifest's launcher $launcher is not in the build yet: it still stands in pending/ " +
                "(it waits on the app core: connection.BleConnectionController, OnboardingController, …)")
        }
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(launcherClass as Class<Activity>, launch).setup().get()
        show(activity, 0)
        System.getProperty("start.tap", "").split(',').filter { it.isNotBlank() }.forEachIndexed { i, text ->
            val view = find(activity.window.decorView) { (it as? TextView)?.text?.toString().equals(text.trim(), true) }
                ?: error("Nothing on the screen shows \"$text\"")
            view.performClick()
            show(activity, i + 1)
        }
    }

    private fun show(activity: Activity, step: Int) {
        // The headset answers from its own threads: run the main looper until the screen's texts
        // stay the same for two seconds (at most a minute).
        val root = activity.window.decorView
        var seen = texts(root)
        var same = 0
        for (i in 0 until 600) {
            if (same == 20) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            val now = texts(root)
            same = if (now == seen) same + 1 else 0
            seen = now
        }
        println("== screen $step: ${activity.javaClass.simpleName}")
        texts(root).forEach { println("  $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("$png-$step.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  picture: ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        !view.isShown -> null
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }
}
