/*
 * Settings screen whose action button opens a Play Store listing and then, after DELAY_MS, backs
 * out of itself. onCreateView must inflate the binding before onViewCreated wires the button. The
 * main-looper handler holds the delayed back press, and onDestroyView clears it.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentRuntasticNotFoundBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.adidasheadphones.utils.setCloseIcon

class RuntasticNotFoundFragment : BaseSettingsFragment() {

    override fun getLayoutResId(): Int = R.id.RuntasticNotFoundFragment

    private lateinit var binding: FragmentRuntasticNotFoundBinding
    val handler = Handler(Looper.getMainLooper())

    private fun setupActionBar() {
        val activity = requireActivity() as AppCompatActivity
        activity.setActionBarTitle(Sydalio.getStringForView(activity.resources, R.string.action_button_adidas_running))
        activity.setCloseIcon(true)
    }

    private fun openPlayStore() {
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("https://play.google.com/store/apps/details?id=com.runtastic.android")
            // Restricts the intent to the Play Store package; if that app is absent, startActivity
            // throws ActivityNotFoundException and no back press is posted.
            setPackage("com.android.vending")
        }
        startActivity(intent)

        // Runs 500 ms later on the main thread, removing this screen so the user does not return
        // to it from the store.
        handler.postDelayed({ navigateBack() }, DELAY_MS)
    }

    private fun navigateBack() {
        // With no activity attached, the safe call makes this do nothing.
        activity?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops any pending back press so it cannot fire after the view is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupActionBar()
        binding.actionButton.setOnClickListener { openPlayStore() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentRuntasticNotFoundBinding.inflate(inflater)
        return binding.root
    }
}
