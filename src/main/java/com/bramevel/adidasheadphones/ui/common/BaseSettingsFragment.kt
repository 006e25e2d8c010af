/*
 * Base for settings screens that observes an activity-scoped SettingsViewModel and turns its
 * navigation and link events into navigation-controller moves, activity starts or opened web
 * pages. Observation starts in onViewCreated and is bound to the view lifecycle, so a subclass
 * that overrides onViewCreated must call super. Subclasses supply a layout id, which onResume passes to
 * navigateTo after the superclass call. They can also raise two ready-made snackbars: one for
 * missing connectivity, and one that opens a store listing when tapped.
 */
package com.bramevel.adidasheadphones.ui.common

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.sydalio.android.Sydalio
import com.google.android.material.snackbar.Snackbar
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.common.bluetoothoff.BluetoothOffActivity
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SettingsViewModel
import com.bramevel.adidasheadphones.ui.utils.ImagePadding
import com.bramevel.adidasheadphones.ui.utils.openWebPage
import com.bramevel.adidasheadphones.ui.utils.showHtmlSnackbar
import com.bramevel.adidasheadphones.ui.utils.showImageSnackbar
import com.bramevel.adidasheadphones.utils.navigateTo
import com.bramevel.adidasheadphones.ui.utils.events.Event
import com.bramevel.adidasheadphones.ui.utils.events.Navigation as NavigationCommand

abstract class BaseSettingsFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so every settings fragment in that activity shares one instance
     * and its event streams.
     */
    private val viewModelDelegate: SettingsViewModel by activityViewModels()

    /**
     * Tries the store app's market: scheme first. If no activity handles it, the
     * ActivityNotFoundException falls through to the same listing as an https URL, which a browser
     * can open. The fallback startActivity has no guard of its own.
     */
    private fun goToStore(): Unit = try {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details")
                    .buildUpon()
                    .appendQueryParameter("id", "com.spotify.music")
                    .appendQueryParameter("REFERRER", "adjust_campaign=PACKAGE_NAME&adjust_tracker=ADJUST_TRACKER_TOKEN&utm_source=adjust_preinstall")
                    .build()
            )
        )
    } catch (appStoreNotFoundException: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details")
                    .buildUpon()
                    .appendQueryParameter("id", "com.spotify.music")
                    .appendQueryParameter("REFERRER", "adjust_campaign=PACKAGE_NAME&adjust_tracker=ADJUST_TRACKER_TOKEN&utm_source=adjust_preinstall")
                    .build()
            )
        )
    }

    // 0 closes the host activity, 1 opens the Bluetooth-off screen, any other value is a navigation destination id
    private fun navigateToDestination(destinationId: Int) {
        when (destinationId) {
            0 -> activity?.finish()
            // Without an attached context, nothing is started.
            1 -> context?.let {
                val intent = BluetoothOffActivity.createIntent(it)
                startActivity(intent)
            }
            else -> navigateToId(destinationId)
        }
    }

    private fun navigateToId(destinationId: Int) {
        // Does nothing when the view is null, such as for an event that arrives after the view was
        // destroyed.
        view?.let { Navigation.findNavController(it).navigate(destinationId) }
    }

    private fun observeViewModel() {
        settingsViewModel.run {
            // Both observers are tied to viewLifecycleOwner, so they detach when the view is
            // destroyed and are not stacked up when the view is recreated.
            navigationEvents.observe(viewLifecycleOwner) { event ->
                handleNavigationEvent(event)
            }
            aboutUsLink.observe(viewLifecycleOwner) { event ->
                handleUriEvent(event)
            }
        }
    }

    private fun handleNavigationEvent(event: Event<NavigationCommand>) {
        // A null content skips the event. Directions go straight to the nav controller, while
        // Destination ids go through the 0 and 1 special cases.
        event.getContentIfNotHandled()?.let {
            when (it) {
                is NavigationCommand.Destination -> findNavController().navigate(it.directions)
                is NavigationCommand.Message -> navigateToDestination(it.messageId)
            }
        }
    }

    /**
     * The content is cast to a nullable Uri, so a null content opens nothing.
     */
    private fun handleUriEvent(event: Event<*>) {
        (event.getContentIfNotHandled() as Uri?)?.let { uri ->
            openWebPage(uri)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        observeViewModel()
    }

    abstract fun getLayoutResId(): Int

    /**
     * Exposes the shared activity-scoped instance to subclasses as read-only.
     */
    protected val settingsViewModel: SettingsViewModel
        get() = viewModelDelegate

    protected fun createNoInternetSnackbar(view: View): Snackbar {
        return showHtmlSnackbar(
            view,
            Sydalio.getStringForView(resources, R.string.appwide_ok_uc),
            Sydalio.getStringForView(resources, R.string.appwide_no_internet_header_uc),
            Sydalio.getStringForView(resources, R.string.appwide_no_internet_description)
        )
    }

    protected fun createNoSpotifySnackbar(view: View): Snackbar {
        // Tapping the snackbar action runs goToStore.
        return showImageSnackbar(
            view,
            actionText = " ",
            description = Sydalio.getStringForView(resources, R.string.no_spotify_error_title),
            drawableRes = R.drawable.ic_arrow_right_black,
            imagePadding = ImagePadding(0, 20, 16, 20)
        ) {
            goToStore()
        }
    }

    /**
     * Each time the screen shows, it first runs the superclass step, then reports the subclass's
     * layout id through navigateTo.
     */
    override fun onResume() {
        super.onResume()
        navigateTo(getLayoutResId())
    }
}
