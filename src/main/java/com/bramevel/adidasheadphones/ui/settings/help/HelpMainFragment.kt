/*
 * Shows the help menu in settings and routes its taps. Device selection goes to the settings view
 * model as a help action, while the website and contact-support items open in a custom tab. Every
 * tap first passes a connectivity check, and when offline a no-internet snackbar is stored so a
 * later connected tap or a connections refresh can dismiss it. The binding is inflated in
 * onCreateView and must exist before onViewCreated calls setupUi to bind labels and listeners.
 * Subclasses reuse the title, connectivity and refresh handling by overriding titleId and setupUi.
 */
package com.bramevel.adidasheadphones.ui.settings.help

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.activityViewModels
import app.support.ConnectionChecker
import com.sydalio.android.Sydalio
import com.google.android.material.snackbar.Snackbar
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.HelpMainSettingsBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import viewmodel.HelpViewModel

@StabilityInferred(parameters = 0)
open class HelpMainFragment : BaseSettingsFragment() {

    /**
     * Scoped to the activity, so every help fragment in the same activity shares one instance.
     */
    protected val helpViewModel: HelpViewModel by activityViewModels()

    private lateinit var binding: HelpMainSettingsBinding

    /**
     * Handles snackbar which should be displayed when internet connection is offline
     */
    private var snackbar: Snackbar? = null

    override fun getLayoutResId(): Int = R.id.HelpMainFragment

    /**
     * Open so a subclass can show its own title through the same onViewCreated path.
     */
    open val titleId: Int
        get() = R.string.help_title_uc

    private fun applyActionBarTitle(activity: AppCompatActivity) {
        val title = Sydalio.getStringForView(resources, titleId)
        activity.setActionBarTitle(title)
    }

    /**
     * The page slides in from the right with no animation on the screen behind it, and slides out
     * to the right on exit; the host must be an AppCompatActivity or the casts fail.
     */
    private fun launchCustomTab(url: String) {
        CustomTabsIntent.Builder()
            .setStartAnimations(activity as AppCompatActivity, R.anim.enter_from_right, 0)
            .setExitAnimations(activity as AppCompatActivity, 0, R.anim.exit_to_right)
            .build()
            .apply {
                launchUrl(activity as AppCompatActivity, Uri.parse(url))
            }
    }

    /**
     * Only a connected tap runs the action and clears an earlier snackbar; offline, the action is
     * skipped and a snackbar is made only while the fragment still has a view.
     */
    private fun runIfConnected(action: () -> Unit) {
        if (ConnectionChecker.isConnected(context)) {
            snackbar?.dismiss()
            action()
        } else {
            view?.let {
                snackbar = createNoInternetSnackbar(it)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.run {
            setupUi()
            applyActionBarTitle(this as AppCompatActivity)
        }

        // Any connections refresh clears the offline snackbar, whether or not connectivity
        // actually returned.
        settingsViewModel.dismissSnackbarEvent.observe(viewLifecycleOwner, {
            snackbar?.dismiss()
        })
    }

    protected open fun setupUi() {
        // Bind strings for items
        with(binding) {
            Sydalio.setTextValue(
                itemThree.titleText,
                Sydalio.getStringForView(resources, R.string.help_option_1_uc)
            )

            // Hide some items for Chinese version.
            if (BuildConfig.forChineseMarket) {
                // The hidden items are the website and contact-support entries, so their listeners
                // are still set but cannot be tapped.
                itemTwo.root.visibility = View.GONE
                itemOne.root.visibility = View.GONE
            } else {
                Sydalio.setTextValue(
                    itemTwo.titleText,
                    Sydalio.getStringForView(resources, R.string.help_option_2_uc)
                )
                Sydalio.setTextValue(
                    itemOne.titleText,
                    Sydalio.getStringForView(resources, R.string.help_option_3_uc)
                )
            }
        }

        val sharedViewModel = settingsViewModel

        binding.itemThree.root.setOnClickListener(::onSelectDeviceClick)
        binding.itemTwo.root.setOnClickListener(::onWebsiteClick)
        binding.itemOne.root.setOnClickListener(::onContactSupportClick)
    }

    private fun onSelectDeviceClick(view: View) =
        runIfConnected { settingsViewModel.openHelpItem(HelpAction.OpenDeviceSelection) }

    private fun onWebsiteClick(view: View) =
        runIfConnected {
            launchCustomTab("http://vendor.example/")
        }

    private fun onContactSupportClick(view: View) =
        runIfConnected {
            launchCustomTab("http://vendor.example/contact-support.html")
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Must run before onViewCreated, since setupUi reads this lateinit binding.
        binding = HelpMainSettingsBinding.inflate(inflater)
        return binding.root
    }
}
