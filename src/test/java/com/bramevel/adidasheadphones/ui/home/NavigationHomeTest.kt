/*
 * Runs a real NavController over the home navigation graph under Robolectric, with its own
 * navigator registered as "fragment" so each fragment destination in the graph resolves but no
 * fragment is ever created. Each test moves through the graph with the generated Directions
 * classes and reads the pushed arguments back through the generated Args classes. JUnit builds a
 * new test instance for each test, so every test starts from a new controller at the graph's start
 * destination.
 */
package com.bramevel.adidasheadphones.ui.home

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import org.robolectric.RuntimeEnvironment
import com.bramevel.adidasheadphones.GlobalDirections
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.home.forceota.ForceOTAFragmentArgs
import com.bramevel.adidasheadphones.ui.home.onboarding.DeviceListFragmentDirections
import com.bramevel.adidasheadphones.ui.home.onboarding.PairingDoneFragmentDirections
import com.bramevel.adidasheadphones.ui.home.onboarding.SearchingFragmentArgs
import com.bramevel.adidasheadphones.ui.home.onboarding.SearchingFragmentDirections
import com.bramevel.adidasheadphones.ui.home.onboarding.WelcomeFragmentDirections
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Walks the home graph the way the onboarding screens do, with the generated directions. */
@RunWith(RobolectricTestRunner::class)
class NavigationHomeTest {
    /**
     * Registered under the "fragment" name, this navigator serves the graph's fragment
     * destinations; returning the destination tells NavController the move happened, so it pushes
     * a back stack entry while nothing is shown.
     */
    @Navigator.Name("fragment")
    class ScreenNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
        override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?) = destination
    }

    /**
     * The navigator is added before setGraph because inflating the graph looks up a navigator by
     * name for every destination.
     */
    private val nav = NavController(RuntimeEnvironment.getApplication()).apply {
        navigatorProvider.addNavigator(ScreenNavigator())
        setGraph(R.xml.navigation_home)
    }

    @Test
    fun onboardingPathReachesHome() {
        nav.navigate(WelcomeFragmentDirections.actionWelcomeFragmentToSearchingFragment().setDirectConnectAddress("AA:BB"))
        // The address set on the action has to reach the Searching destination's entry, and it is
        // read back as directConnectAddress.
        assertEquals("AA:BB", SearchingFragmentArgs.fromBundle(nav.currentBackStackEntry!!.arguments!!).directConnectAddress)
        nav.navigate(SearchingFragmentDirections.actionSearchingFragmentToDeviceListFragment())
        nav.navigate(DeviceListFragmentDirections.actionDeviceListFragmentToEnablePairingModeFragmentGFP())
        // This is a move by destination id rather than by an action, so it carries no action
        // arguments or options.
        nav.navigate(R.id.pairingDoneFragment)
        nav.navigate(PairingDoneFragmentDirections.actionPairingDoneFragmentToOptionalGuideFragment())
        assertEquals(R.id.optionalGuideMainFragment, nav.currentDestination!!.id)
        nav.navigate(GlobalDirections.actionGlobalHomeFragment())
        assertEquals(R.id.homeFragment, nav.currentDestination!!.id)
        // A false result means nothing could be popped, so the global home action has to leave
        // home as the only back stack entry.
        assertEquals(false, nav.popBackStack())
    }

    @Test
    fun forceUpdateNeedsTheDeviceAddress() {
        nav.navigate(GlobalDirections.actionGlobalHomeConnectingFragment())
        nav.navigate(HomeConnectingFragmentDirections.toForceOta("AA:BB"))
        assertEquals("AA:BB", ForceOTAFragmentArgs.fromBundle(nav.currentBackStackEntry!!.arguments!!).deviceAddress)
        // An empty Bundle lacks the required deviceAddress, and the generated fromBundle rejects
        // it with IllegalArgumentException instead of returning a null address.
        assertThrows(IllegalArgumentException::class.java) { ForceOTAFragmentArgs.fromBundle(Bundle()) }
    }
}
