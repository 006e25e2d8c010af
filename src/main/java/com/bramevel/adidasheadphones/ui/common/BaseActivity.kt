/*
 * Base for app activities: it draws edge to edge, turns a local "show_notification" broadcast into
 * a NotificationDialog, and records the tile chosen through TileSelectionListener. onCreate checks
 * AppConfig before calling super. onPostCreate then calls the subclass's initViews once its
 * content exists. The receiver is registered in onStart and removed in onStop, so dialogs appear
 * only while the activity is visible.
 */
package com.bramevel.adidasheadphones.ui.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.AppConfig
import com.bramevel.adidasheadphones.ui.home.TileSelectionListener
import com.bramevel.adidasheadphones.ui.notifications.NotificationDialog
import com.bramevel.adidasheadphones.utils.restartApp

/**
 * Base activity that shows broadcast notifications as dialogs and keeps the selected tile.
 */
abstract class BaseActivity : AppCompatActivity(), TileSelectionListener {

    /**
     * A single instance, so the object unregistered in onStop is the same one registered in
     * onStart.
     */
    private val notificationReceiver = NotificationReceiver()

    /**
     * Called from onPostCreate, after the subclass's onCreate has finished.
     */
    abstract fun initViews()

    /**
     * Stays 0 until onTileSelected is first called.
     */
    var selectedItem = 0

    /**
     * onCreate turns off decor fitting, so without this the toolbar would sit under the status
     * bar. This sets its top margin to the system bar inset and keeps the other margins. The
     * insets are returned unconsumed, so other listeners still get them. The toolbar's layout
     * params must be MarginLayoutParams or the cast throws.
     */
    fun applyToolbarInsets(toolbar : Toolbar) {
        ViewCompat.setOnApplyWindowInsetsListener(toolbar) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            mlp.setMargins(mlp.leftMargin, systemBars.top, mlp.rightMargin, mlp.bottomMargin)

            insets
        }

    }

    override fun attachBaseContext(newBase: Context) {
        val wrappedContext = Sydalio.wrapContext(newBase)
        super.attachBaseContext(wrappedContext)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Pass touch events on to Sydalio
        Sydalio.handleTouchEvent(ev, this);
        return super.dispatchTouchEvent(ev)
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        // restart the app if it has not been initialized
        if (!AppConfig.isInitialized()) {
            Log.w("BaseActivity",
                "Application is not initialized while it should; restart!")
            restartApp(this)
        }

        super.onCreate(savedInstanceState)
        // Content now draws behind the system bars; applyToolbarInsets moves the toolbar back
        // below them.
        WindowCompat.setDecorFitsSystemWindows(this.window, false)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(
            this,
            notificationReceiver,
            IntentFilter("show_notification"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    override fun onStop() {
        unregisterReceiver(notificationReceiver)
        super.onStop()
    }

    inner class NotificationReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // create may return null, for example for unusable extras, and then no dialog is
            // shown.
            val dialog = NotificationDialog.createFromBundle(intent.extras, this@BaseActivity)
            dialog?.show()
        }
    }

    override fun onTileSelected(item: Int) {
        selectedItem = item
    }

}
