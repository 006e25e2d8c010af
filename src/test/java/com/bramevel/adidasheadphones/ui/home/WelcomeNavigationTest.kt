/*
 * Calls WelcomeViewModel.startNavigation twice on one view model, first with no Bluetooth
 * permissions granted and then with the three of them granted. Each call must store the terms
 * acceptance and emit one navigation event. The address goes to the permission screen as
 * deviceAddress, or to the search as directConnectAddress.
 */
package com.bramevel.adidasheadphones.ui.home

import android.Manifest
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.ui.home.viewmodels.WelcomeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The welcome screen's start: terms recorded, then the permission screen or the search. */
@RunWith(RobolectricTestRunner::class)
class WelcomeNavigationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val viewModel = WelcomeViewModel(app)

    @Test
    fun startWithoutScanPermissionsShowsThePermissionScreenThenSearches() {
        viewModel.startNavigation("AA:BB:CC:DD:EE:FF")
        assertTrue(CommonPreferences(app).isTermsAndConditionsAccepted())
        // getContentIfNotHandled hands out an event's content only on its first read, so each
        // emitted event is taken exactly once here.
        var directions = viewModel.navigationEvent.value!!.getContentIfNotHandled()!!
        assertEquals(R.id.action_welcomeFragment_to_permissionMissingFragment, directions.actionId)
        assertEquals("AA:BB:CC:DD:EE:FF", directions.arguments.getString("deviceAddress"))

        // Robolectric grants these three permissions to the application, so the second start skips
        // the permission screen.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT)
        viewModel.startNavigation("AA:BB:CC:DD:EE:FF")
        directions = viewModel.navigationEvent.value!!.getContentIfNotHandled()!!
        assertEquals(R.id.action_welcomeFragment_to_searchingFragment, directions.actionId)
        assertEquals("AA:BB:CC:DD:EE:FF", directions.arguments.getString("directConnectAddress"))
    }
}
