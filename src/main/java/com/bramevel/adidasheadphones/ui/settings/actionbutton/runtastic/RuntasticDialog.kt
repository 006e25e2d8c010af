/*
 * Non-cancelable dialog with two exits. The settings button opens the system overlay-permission
 * screen for this app, then dismisses the dialog after DELAY_MS. The revert button calls revert on
 * the controller and dismisses at once. onCreate inflates the binding before setupListeners uses
 * it.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Window
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import com.bramevel.adidasheadphones.databinding.RuntasticPermissionRationaleBinding
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.ActionButtonRevertable

class RuntasticDialog(
    val activity: Activity,
    val fragment: Fragment,
    private val runtasticPermissionController: ActionButtonRevertable,
) : Dialog(activity) {

    private lateinit var binding: RuntasticPermissionRationaleBinding

    private val handler = Handler(Looper.getMainLooper())

    private fun requestOverlayPermission() {
        val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.applicationContext?.packageName}"))
        // The result goes to the activity's onActivityResult under REQUEST_CODE 11, not to the
        // fragment.
        ActivityCompat.startActivityForResult(activity, intent, REQUEST_CODE, null)

        handler.postDelayed({ dismissDialog() }, DELAY_MS)
    }

    private fun dismissDialog() {
        dismiss()
    }

    private fun setupListeners() {
        binding.runtasticSettingsButton.setOnClickListener { onSettingsClick() }
        binding.runtasticPermissionRevertButton.setOnClickListener { onRevertClick() }
    }

    private fun onSettingsClick() = requestOverlayPermission()

    private fun onRevertClick() {
        runtasticPermissionController.revertRuntasticSettings()
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        binding = RuntasticPermissionRationaleBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupListeners()
        // Together with setCancelable(false), this blocks outside taps and the back key, so the
        // user must choose settings or revert.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }
}
