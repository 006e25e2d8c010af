/*
 * Hosts the home navigation graph and keeps the splash screen up until the start-destination view
 * model reports Bluetooth as enabled. StartDestinationViewModel supplies the start destination and
 * connection state, and it can push the permission-missing screen. OnboardingViewModel handles
 * device lookup, event logging and onboarding state. onCreate sets up the toolbar, the nav graph,
 * the observers and the badge listener, and only then reads the launch intent, because the intent
 * handling navigates through navController. Later intents go through the same device handling, and
 * destroying the activity stops the foreground service.
 */
package com.bramevel.adidasheadphones.ui.home

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.sydalio.android.Sydalio
import com.google.android.material.badge.BadgeDrawable
import com.google.android.material.badge.BadgeUtils
import com.bramevel.adidasheadphones.AppConfig
import com.bramevel.adidasheadphones.GlobalDirections
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.ActivityHomeBinding
import com.bramevel.adidasheadphones.service.foreground.AdidasForegroundService
import com.bramevel.adidasheadphones.ui.common.BaseActivity
import com.bramevel.adidasheadphones.ui.home.viewmodels.OnboardingViewModel
import com.bramevel.adidasheadphones.ui.home.viewmodels.StartDestinationViewModel
import com.bramevel.adidasheadphones.ui.settings.SettingsActivity
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.showHtmlSnackbar
import com.bramevel.adidasheadphones.utils.setLightStatusBars

class HomeActivity : BaseActivity() {

    companion object {
        fun createIntent(context: Context) = Intent(context, HomeActivity::class.java)
    }

    private lateinit var binding: ActivityHomeBinding
    private val homeViewModel: StartDestinationViewModel by viewModels()

    /**
     * A custom factory is needed because OnboardingViewModel takes the Application in its
     * constructor. The unchecked cast holds because this delegate only ever requests
     * OnboardingViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    private val onboardingViewModel: OnboardingViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return OnboardingViewModel(application) as T
            }
        }
    }

    /**
     * This is lazy so the fragment lookup happens after setContentView has created the host
     * fragment. An earlier access would find null and fail the cast.
     */
    private val navController: NavController by lazy {
        val navHost = supportFragmentManager.findFragmentById(
            R.id.home_host_fragment
        ) as NavHostFragment
        navHost.navController
    }

    /**
     * The badge is created once so that attaching, detaching and bounds updates all act on the
     * same drawable.
     */
    private val settingsBadge by lazy {
        BadgeDrawable.create(this).apply {
            badgeGravity = BadgeDrawable.TOP_START
            backgroundColor = ContextCompat.getColor(this@HomeActivity, R.color.blue)
        }
    }

    override fun initViews() {}

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(Sydalio.wrapContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AppConfig.setEnabled(true)

        // This runs before super.onCreate. The condition is polled repeatedly, so a null or false
        // bluetoothEnabled keeps the splash visible, and only true releases it.
        installSplashScreen().apply {
            setKeepOnScreenCondition {
                homeViewModel.bluetoothEnabled.value != true // Hide screen till navigation is decided
            }
        }

        super.onCreate(savedInstanceState)

        AppUtils.verifySydalioLanguage(this)

        binding = ActivityHomeBinding.inflate(layoutInflater).also {
            setContentView(it.root)
            setLightStatusBars()
        }

        // The graph must be set before the observers and handleIntent run, since both may call
        // navController.navigate.
        setupToolbar()
        setupNavGraph()
        observeViewModels()
        setupLayoutListener()

        handleIntent(intent)
    }

    /**
     * A null intent is ignored; otherwise it takes the same device handling as the launch intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleIntent(it)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AdidasForegroundService.stopService(applicationContext)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val inflater = Sydalio.inflateMenuWithContext(this, menuInflater)
        inflater.inflate(R.menu.home_menu, menu)
        Sydalio.prepareMenu(inflater, R.menu.home_menu, menu)
        return true
    }

    /**
     * The settings item is consumed here after logging the event; every other item falls through
     * to the base handling.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.settings_menu -> {
            onboardingViewModel.trackEvent("settings_open")
            startActivity(SettingsActivity.createIntent(this, 0))
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun updateSettingsBadge(position: Boolean) = if (position) {
        BadgeUtils.attachBadgeDrawable(settingsBadge, binding.homeToolbar, R.id.settings_menu)
    } else {
        BadgeUtils.detachBadgeDrawable(settingsBadge, binding.homeToolbar, R.id.settings_menu)
    }

    @SuppressLint("UnsafeOptInUsageError")
    private fun setupLayoutListener() {
        // Keep the badge bounds in line with the toolbar whenever its layout changes
        binding.homeToolbar.addOnLayoutChangeListener { v: View, _, _, _, _, _, _, _, _ ->
            BadgeUtils.setBadgeDrawableBounds(settingsBadge, v, null)
        }
    }

    /**
     * connectToCurrentDevice runs before super so the check still sees pairingDoneFragment as the
     * current item. retry runs after every back press, whatever the screen.
     */
    override fun onBackPressed() {

        // moving back from the pairing done screen
        if (selectedItem == R.id.pairingDoneFragment) {
            onboardingViewModel.connectToCurrentDevice()
        }

        super.onBackPressed()
        onboardingViewModel.retry()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.homeToolbar)
        Sydalio.setActionBar(this, binding.homeToolbar)

        applyToolbarInsets(binding.homeToolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
            setHomeAsUpIndicator(R.drawable.headphones_selector)
            setHomeButtonEnabled(true)
        }
    }

    private fun setupNavGraph() {
        val graph = navController.navInflater.inflate(R.xml.navigation_home)
        // The start destination is set on the inflated graph before assigning it, because
        // assigning the graph opens its start destination.
        graph.setStartDestination(homeViewModel.getStartDestination())
        navController.graph = graph

        // For example, arguments a=1 and b=2 log as "{a=1, b=2}", while null arguments add nothing
        // after the destination.
        navController.addOnDestinationChangedListener { _, destination, arguments ->
            Log.i("HomeActivity", "Destination: $destination ${arguments?.keySet()?.joinToString(", ", "{", "}") { key -> "$key=${arguments.get(key)}" }.orEmpty()}")
        }
    }

    private fun observeViewModels() {

        // Every emission shows the message; the emitted value itself is ignored.
        onboardingViewModel.pairedLiveData.observe(this) { showNotFoundMessage() }

        // Only true navigates to the permission-missing screen; false does nothing.
        homeViewModel.navigateHome.observe(this) {
            onPermissionMissing(it)
        }
    }

    private fun showNotFoundMessage() {
        // The snackbar is skipped when the window lacks focus, for example while a dialog is
        // showing.
        if (hasWindowFocus()) {
            showHtmlSnackbar(
                findViewById(android.R.id.content),
                Sydalio.getStringForView(resources, R.string.appwide_ok_uc),
                Sydalio.getStringForView(resources, R.string.action_button_adidas_running_not_found),
                Sydalio.getStringForView(resources, R.string.runtastic_not_installed)
            )
        }

    }

    private fun onPermissionMissing(isMissing: Boolean) {
        if (isMissing) {
            navController.navigate(GlobalDirections.actionGlobalPermissionMissing())
        }
    }

    private fun handleIntent(intent: Intent) {
        val tag = "HomeActivity"
        Log.i(tag, "checkForGfpDevice")

        // An intent without a device extra leads to no action beyond the log line.
        val btDevice = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)

        if (btDevice != null) {
            Log.i(tag, "Received GFP bluetooth device: ($btDevice)")
            // If no device is connected, the address goes to the welcome screen for onboarding. If
            // a different device is connected, the address is looked up as a recent device. If it
            // is the same device, nothing happens.
            if (!homeViewModel.isDeviceConnected()) {
                navController.navigate(GlobalDirections.actionGlobalWelcomeFragment().setDeviceAddress(btDevice.address))
                Log.i(tag, "Onboarding not complete, relay address for later use")
            } else {
                // A null current device never matches, so the lookup runs.
                if (btDevice.address != homeViewModel.getDevice()?.deviceId) {
                    Log.i(tag, "Connect to device $btDevice")
                    onboardingViewModel.lookupRecentDevice(btDevice.address)
                } else {
                    Log.i(tag, "Already connected/connecting to this device")
                }
            }
        }
    }

    /**
     * On resume, the welcome screen is left alone, and the home screen without a selected device
     * redirects to welcome. Other destinations are untouched.
     */
    override fun onResume() {
        super.onResume()
        if (selectedItem == R.id.welcomeFragment) {
            return
        }
        if (selectedItem == R.id.homeFragment && !onboardingViewModel.hasSelectedDevice()) {
            navController.navigate(HomeFragmentDirections.toWelcomeFragment())
        }
    }

    /**
     * The base handling runs first, then the destination id is handed to the onboarding state.
     */
    override fun onTileSelected(destination: Int) {
        super.onTileSelected(destination)
        onboardingViewModel.state = destination
    }
}
