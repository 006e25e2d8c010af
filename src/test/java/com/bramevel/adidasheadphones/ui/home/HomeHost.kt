package com.bramevel.adidasheadphones.ui.home

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import androidx.fragment.app.FragmentActivity
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.service.BLEService
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The app's start as Android makes it, for the start and the home tests: the Application's
 * bindService reaches BLEService (Robolectric creates no service on its own), the manifest's
 * launcher activity starts from the launcher intent, and the main looper runs while the simulated
 * headset answers from its own threads.
 */
object HomeHost {
    fun bindService(): BLEService {
        val app = RuntimeEnvironment.getApplication()
        resetViewModelFactory()
        val service = Robolectric.buildService(BLEService::class.java).create().get()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).boundServiceConnections.single()
            .onServiceConnected(ComponentName(app, BLEService::class.java), service.onBind(Intent()))
        return service
    }

    /** The user allows nearby devices and location when the system asks. */
    fun grantPermissions() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /**
     * Robolectric makes a new Application for each test in one class loader: lifecycle's
     * AndroidViewModelFactory would keep handing view models the Application it was first built
     * with. An earlier test's activity may still build view models from its own threads' posts
     * (after forgetting a headset it moves on to the device list), so this runs again just before
     * each launch.
     */
    fun resetViewModelFactory() =
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)

    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    }

    /** The last launched activity's controller: pausing and resuming it is leaving for another app and coming back. */
    lateinit var controller: ActivityController<Activity>

    fun launch(intent: Intent = launcherIntent()): Activity {
        val launcher = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(launcherIntent(), 0)
            .firstOrNull()?.activityInfo?.name ?: error("The manifest names no launcher activity (MAIN/LAUNCHER intent filter)")
        resetViewModelFactory()
        @Suppress("UNCHECKED_CAST")
        controller = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>, intent)
        val activity = controller.setup().get()
        settle(activity)
        return activity
    }

    /** Runs the main looper until the screen's texts stay the same for [quietMs] of looper time (at most a minute). */
    fun settle(activity: Activity, quietMs: Long = 2000) {
        var seen = texts(activity)
        var quiet = 0L
        for (i in 0 until 600) {
            if (quiet >= quietMs) break
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            val now = texts(activity)
            quiet = if (now == seen) quiet + 100 else 0
            seen = now
        }
    }

    /**
     * The windows the app shows at this moment: [activity]'s own first, then each one opened over it
     * (dialogs, sheets) in the order they opened.
     */
    fun windows(activity: Activity): List<View> {
        val own = activity.window.decorView
        val views = WindowManagerGlobal.getInstance().windowViews
        return listOf(own) + views.drop(views.indexOf(own) + 1).filter { it.isShown }
    }

    fun texts(activity: Activity): List<String> = windows(activity).flatMap { texts(it) }

    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewRootForTest -> composeNodes(view).mapNotNull { composeText(it) }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The Compose screens' nodes, unmerged: a button's text is a child of the clickable node. */
    private fun composeNodes(root: ViewRootForTest): List<SemanticsNode> =
        root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)

    private fun composeText(node: SemanticsNode) =
        node.config.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }?.takeIf { it.isNotBlank() }

    private fun composeRoots(view: View): List<ViewRootForTest> = when {
        !view.isShown -> emptyList()
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the Compose element showing [text] (its clickable node). */
    private fun tapCompose(root: View, text: String): Boolean {
        val node = composeRoots(root).flatMap { composeNodes(it) }.firstOrNull { composeText(it).equals(text, true) } ?: return false
        val clickable = generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } ?: return false
        clickable.config[SemanticsActions.OnClick].action?.invoke()
        return true
    }

    /**
     * Taps the shown view whose text (or, for an icon, description) is [text] in the topmost window
     * showing it (or in [root]), once it shows and takes taps (a home tile once its state has come),
     * as a user waits for it; then lets the app answer.
     */
    fun tap(activity: Activity, text: String, root: View? = null) {
        // a label inside a clickable row or tile: the tap lands on the row
        fun row(view: View) = generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            for (window in root?.let { listOf(it) } ?: windows(activity).asReversed()) {
                val view = find(window) { ((it as? TextView)?.text?.toString().equals(text, true) || it.contentDescription?.toString().equals(text, true)) && row(it) != null }?.let { row(it) }
                if (view == null && !tapCompose(window, text)) continue
                view?.performClick()
                return settle(activity)
            }
            check(System.currentTimeMillis() < end) { "Nothing on the screen shows \"$text\" to tap: ${texts(activity)}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    private fun find(view: View, match: (View) -> Boolean): View? = when {
        !view.isShown -> null
        match(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), match) }
        else -> null
    }

    /** The destination the home graph shows. */
    fun destination(activity: Activity): Int? =
        ((activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.home_host_fragment) as NavHostFragment)
            .navController.currentDestination?.id
}
