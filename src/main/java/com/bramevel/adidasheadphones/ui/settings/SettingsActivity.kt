/*
 * Hosts the settings screens in one activity around a navigation host fragment, with the first
 * screen chosen by the integer start-screen extra that createIntent stores. onCreate inflates the
 * binding, sets up the toolbar and subscribes to SettingsViewModel live data, and initViews, an
 * override of the base class hook, navigates to the requested screen. The same extra is read again
 * on back presses, so a screen opened directly closes the activity instead of popping within the
 * navigation host. Activity results send Spotify authorization to SpotifySettingsViewModel and
 * overlay-permission results to one of the two action-button view models.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.Sydalio
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.AuthorizationResponse
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.SettingsBinding
import com.bramevel.adidasheadphones.model.settings.actionbutton.ABType
import com.bramevel.adidasheadphones.ui.common.BaseActivity
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.ABViewModel
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.CAViewModel
import com.bramevel.adidasheadphones.ui.settings.ota.viewmodels.OtaUpdateViewModel
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SettingsViewModel
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SpotifySettingsViewModel
import com.bramevel.adidasheadphones.ui.utils.hideKeyboard
import com.bramevel.adidasheadphones.ui.utils.showHtmlSnackbar
import com.bramevel.adidasheadphones.utils.AuthToken
import com.bramevel.adidasheadphones.utils.currentTimeSeconds
import com.bramevel.adidasheadphones.utils.setLightStatusBars

class SettingsActivity : BaseActivity() {

    private lateinit var binding: SettingsBinding

    private val otaViewModel: OtaUpdateViewModel by viewModels()
    private val settingsViewModel: SettingsViewModel by viewModels()
    private val actionButtonViewModel: ABViewModel by viewModels()
    private val customActionViewModel: CAViewModel by viewModels()
    /**
     * SpotifySettingsViewModel is built by a local factory that hands it the application; the
     * factory ignores the requested class, so the unchecked cast is only correct for this one
     * property.
     */
    private val spotifyViewModel: SpotifySettingsViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                return SpotifySettingsViewModel(application) as T
            }
        }
    }

    companion object {
        /**
         * Holds the start-screen code; codes 1 to 6 are mapped to destinations in initViews and
         * matched again in onBackPressed.
         */
        private const val EXTRA_START_SCREEN = "extra_start_settings_screen"

        /**
         * Any code outside 1 to 6 makes initViews return without navigating, leaving the default
         * start destination.
         */
        fun createIntent(context: Context, startScreen: Int): Intent {
            return Intent(context, SettingsActivity::class.java).apply {
                putExtra(EXTRA_START_SCREEN, startScreen)
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrapContext(newBase))
    }

    /**
     * The binding must be inflated before setupToolbar, which reads binding.settingsToolbar; the
     * lateinit would throw otherwise.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        setLightStatusBars()
        observeViewModel()
    }

    /**
     * Only the Spotify request code and the overlay code are handled here; any other request code
     * is just passed to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            spotifyViewModel.requestCode -> handleSpotifyAuthResult(resultCode, data)
            // overlay permission request
            11 -> handleOverlayPermissionResult()
        }
    }

    override fun onTileSelected(fragmentIndex: Int) {
        super.onTileSelected(fragmentIndex)
        settingsViewModel.setState(fragmentIndex)
    }

    /**
     * Hides the keyboard, then decides per screen whether to finish the activity, ask
     * SettingsViewModel to retry, or do nothing extra before the default back handling.
     */
    override fun onBackPressed() {
        currentFocus?.let { hideKeyboard(it) }
        when (selectedItem) {
            R.id.customActionDetailedFragment -> {
                // Bundle.getInt yields 0 when the extra is absent, so an activity started without
                // a start screen never matches 3 and takes the retry path, which still falls
                // through to super.onBackPressed.
                val shouldFinishActivity =
                    intent?.extras?.getInt(EXTRA_START_SCREEN) == 3
                if (shouldFinishActivity) {
                    finish()
                    return
                } else settingsViewModel.retry()
            }
            R.id.ABGestureSettingsFragment,
            R.id.appConnectionFragment,
            R.id.HelpMainFragment -> settingsViewModel.retry()
            // Example: started with code 1, the activity opens on ABSettingsFragment and back
            // there finishes it, while with any other start code back pops normally.
            R.id.ABSettingsFragment -> {
                val shouldFinishActivity =
                    intent?.extras?.getInt(EXTRA_START_SCREEN) == 1
                if (shouldFinishActivity) {
                    finish()
                    return
                }
            }
            R.id.EQFragment -> {
                val shouldFinishActivity =
                    intent?.extras?.getInt(EXTRA_START_SCREEN) == 2
                if (shouldFinishActivity) {
                    finish()
                    return
                }
            }
            R.id.EQSettingsFragment -> {
                val shouldFinishActivity =
                    intent?.extras?.getInt(EXTRA_START_SCREEN) == 6
                if (shouldFinishActivity) {
                    finish()
                    return
                }
            }
            R.id.customActionSettingsPagerFragment -> {
                val shouldFinishActivity =
                    intent?.extras?.getInt(EXTRA_START_SCREEN) == 4
                if (shouldFinishActivity) {
                    finish()
                    return
                }
            }
            R.id.updateInstallingFragment -> {
                return
            } // back is ignored on this screen
        }
        super.onBackPressed()
    }

    override fun initViews() {
        // startScreen is null only when the intent has no extras; extras without the key give 0,
        // which hits the else branch and keeps the default destination.
        val startScreen = intent?.extras?.getInt(EXTRA_START_SCREEN)
        if (startScreen == null) {
            return
        } else {
            // start screen ids as passed to createIntent
            val finalStartDestination = when (startScreen) {
                2 -> R.id.EQFragment
                1 -> R.id.ABSettingsFragment
                3 -> {
                    // Code 3 also needs the ABType stored under typeKey; if it is missing,
                    // initViews returns without selecting a type or navigating.
                    val abType =
                        intent?.extras?.getSerializable("typeKey") as ABType?
                            ?: return
                    // The type is selected before navigating, so customActionViewModel already
                    // holds it when the destination is requested.
                    customActionViewModel.selectAbType(abType)
                    R.id.customActionDetailedFragment
                }
                4 -> R.id.customActionSettingsPagerFragment
                5 -> R.id.updateCheckFragment
                6 -> R.id.EQSettingsFragment
                else -> return
            }
            val navController = androidx.navigation.Navigation.findNavController(this, R.id.settings_host_fragment)
            navController.navigate(finalStartDestination)
        }
    }

    /**
     * Only a TOKEN response is stored; errors, cancellations and other types are just logged. The
     * expiry is absolute: with currentTimeSeconds() at 1000 and expiresIn of 3600, the stored
     * AuthToken expires at 4600.
     */
    private fun handleSpotifyAuthResult(resultCode: Int, data: Intent?) {
        val response =
            AuthorizationClient.getResponse(resultCode, data)
        when (response.type) {
            AuthorizationResponse.Type.TOKEN -> {
                spotifyViewModel.storeSpotifyToken(
                    AuthToken(
                        response.accessToken,
                        currentTimeSeconds() + response.expiresIn
                    )
                )
            }
            else -> Log.d("SettingsActivity", "spotify request: some other case: ${response.type}")
        }
    }

    /**
     * The overlay permission is read from the system at the moment the result returns; the feature
     * flag decides whether ABViewModel or CAViewModel receives it, never both.
     */
    private fun handleOverlayPermissionResult() {
        if (settingsViewModel.isActionButtonFeatureEnabled()) {
            val hasOverlayPermission = Settings.canDrawOverlays(this)
            actionButtonViewModel.onRuntasticPermissionResult(hasOverlayPermission)
        } else {
            val hasOverlayPermission = Settings.canDrawOverlays(this)
            customActionViewModel.onPendingActionConfirmed(hasOverlayPermission)
        }
    }

    private fun setupToolbar() {
        binding.toolbar.also { toolbar ->
            setSupportActionBar(toolbar)
            Sydalio.setActionBar(this, toolbar)
            applyToolbarInsets(binding.toolbar)
        }.also {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setDisplayShowHomeEnabled(true)
                setHomeButtonEnabled(true)
                setDisplayShowTitleEnabled(true)
                setHomeAsUpIndicator(R.drawable.ic_chevron_left)
            }
        }
    }

    /**
     * The toolbar's home arrow goes through onBackPressed, so it follows the same finish and retry
     * rules as the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Observers are bound to this activity's lifecycle, so they deliver only while it is at least
     * started and are removed when it is destroyed.
     */
    private fun observeViewModel() {
        settingsViewModel.spotifyConnected.observe(this, this::onSpotifyStateChanged)
        settingsViewModel.updateEvent.observe(this, this::showAppMissingDialog)
        settingsViewModel.disconnectedState.observe(this, this::onDeviceDisconnected)
    }

    /**
     * A true spotifyConnected starts the Spotify login flow.
     */
    private fun onSpotifyStateChanged(spotifyConnected: Boolean?) {
        if (spotifyConnected == true) spotifyViewModel.launchSpotifyLogin(this)
    }

    private fun showAppMissingDialog(unit: Unit) {
        // Without window focus, for example while a dialog is in front, the event is dropped and
        // no snackbar appears.
        if (hasWindowFocus()) {
            showHtmlSnackbar(
                this.findViewById(android.R.id.content),
                Sydalio.getStringForView(resources, R.string.appwide_ok_uc),
                Sydalio.getStringForView(
                    resources,
                    R.string.action_button_adidas_running_not_found
                ),
                Sydalio.getStringForView(resources, R.string.runtastic_not_installed)
            )
        }
    }

    /**
     * Finishes only when the device is reported disconnected and the current screen is outside the
     * supported list; a null or false value leaves the activity open.
     */
    private fun onDeviceDisconnected(deviceNotConnected: Boolean?) {
        if (otaViewModel.isOtaInProgress() == true) {
            // A running OTA keeps the screen open even when the device disconnects
            return
        }
        if (deviceNotConnected == true && isCurrentScreenUnsupported()) {
            finish()
        }
    }

    /**
     * Compares selectedItem with the ids in SettingsConstants.SETTINGS_SCREEN_IDS; any id not listed
     * counts as unsupported.
     */
    private fun isCurrentScreenUnsupported(): Boolean {
        return !SettingsConstants.SETTINGS_SCREEN_IDS.contains(selectedItem)
    }
}
