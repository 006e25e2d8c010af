/*
 * Screen shown while Bluetooth is off. It lays out edge to edge, checks Bluetooth state through
 * the view model on every resume, and offers a button that opens the system settings. The view
 * model reports back through navigationEvents. Message events pick an exit action, and destination
 * events are only logged. A lazily filled id-to-view cache works the same way as the fragment base
 * class.
 */
package com.bramevel.adidasheadphones.ui.common.bluetoothoff

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.AppConfig
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.BtOffBinding
import com.bramevel.adidasheadphones.service.foreground.AdidasForegroundService
import com.bramevel.adidasheadphones.ui.common.bluetoothoff.viewmodels.BluetoothOffViewModel
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.utils.restartApp
import com.bramevel.adidasheadphones.utils.setLightStatusBars
import com.bramevel.adidasheadphones.ui.utils.events.Event
import com.bramevel.adidasheadphones.ui.utils.events.Navigation

/**
 * Screen shown while Bluetooth is turned off.
 */
@StabilityInferred(parameters = 0)
class BluetoothOffActivity : AppCompatActivity() {
    @JvmField
    val viewCache = mutableMapOf<Int, View>()

    private lateinit var binding: BtOffBinding
    private val viewModel: BluetoothOffViewModel by viewModels()

    /**
     * The base context is passed through b1 before the framework attaches it.
     */
    override fun attachBaseContext(newBase: Context?) =
        super.attachBaseContext(Sydalio.wrapContext(newBase))

    /**
     * g is called only for its side effect, since let discards its result. The event then always
     * goes through normal dispatch, whose result is returned.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = Sydalio.handleTouchEvent(ev, this)
        .let { super.dispatchTouchEvent(ev) }

    /**
     * Back does not close the screen here; it only calls the view model's retry.
     */
    override fun onBackPressed() = viewModel.retry()

    override fun onCreate(savedInstanceState: Bundle?) {
        // This check runs before super.onCreate.
        if (!AppConfig.isInitialized()) {
            Log.w("BtOff","Application is not initialized while it should; restart!")
            restartApp(this)
        }

        super.onCreate(savedInstanceState)

        binding = BtOffBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Ensure layout draws behind system bars
        WindowCompat.setDecorFitsSystemWindows(window, false)

        // Add insets listener to ensure correct bottom margin is added when system bars are transparent
        ViewCompat.setOnApplyWindowInsetsListener(binding.button) { v, insets ->
            val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom

            (v.layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                (v.layoutParams as ViewGroup.MarginLayoutParams).leftMargin,
                (v.layoutParams as ViewGroup.MarginLayoutParams).topMargin,
                (v.layoutParams as ViewGroup.MarginLayoutParams).rightMargin,
                bars + resources.getDimension(R.dimen.text_standard_margin).toInt(),
            )

            // Consumed here, so the insets are not dispatched any further down from the button.
            WindowInsetsCompat.CONSUMED
        }
        setLightStatusBars()
        observeNavigation()

        binding.button.setOnClickListener { openBluetoothSettings() }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including when the user comes back from the settings screen.
        viewModel.checkBluetoothEnabled()
    }

    private fun openBluetoothSettings() {
        // The Bluetooth settings intent is tried first, then the general fallback. If neither
        // activity exists, only the stack trace is printed and the screen stays as it is.
        try {
            startActivity(AppUtils.createBluetoothSettingsIntent())
        } catch (e: ActivityNotFoundException) {
            try {
                startActivity(AppUtils.createSettingsIntent())
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The activity is the lifecycle owner, so events are delivered only while it is started.
     */
    private fun observeNavigation() = viewModel.navigationEvents.observe(this) {
        handleNavigationEvent(it)
    }

    private fun handleNavigationEvent(event: Event<Navigation>) =
        when (val action = event.getContentIfNotHandled()) {
            is Navigation.Message -> handleExitAction(action.messageId)
            is Navigation.Destination -> { // We ignore all navigation events.
                Log.d("BluetoothOffActivity", "Received unhandled direction: $event")
            }
            else -> Unit
        }

    private fun handleExitAction(action: Int) = when (action) {
        // 1 does nothing, 0 finishes this activity and those below it with the same affinity, and
        // 2 starts the foreground service and then finishes only this activity.
        1 -> { // Do nothing.
        }
        0 -> finishAffinity()
        2 -> { // Exit app
            AdidasForegroundService.startService(applicationContext)
            finish()
        }

        else -> Unit
    }

    /**
     * Clears view cache.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Gets (and caches) a view by a given id lazily.
     */
    fun getCachedView(id: Int): View? {
        // Uses the activity's findViewById. Null results are not stored, so a missing id is looked
        // up again on every call.
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    companion object {
        /**
         * Callers start the returned intent; no extras are added.
         */
        fun createIntent(context: Context) =
            Intent(context, BluetoothOffActivity::class.java)
    }
}
