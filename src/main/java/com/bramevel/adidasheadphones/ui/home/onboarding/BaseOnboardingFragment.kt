/*
 * Base for the onboarding screens: once the view exists it hides the action bar, passes the
 * subclass's own destination id to navigateTo, and then follows navigation events from the
 * OnboardingViewModel. Those events become either a nav-graph move or a launch of the
 * Bluetooth-off activity. Subclasses supply only getDestinationId. The viewModel is
 * activity-scoped, so every onboarding fragment in the same activity shares one instance and its
 * state.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.bramevel.adidasheadphones.ui.common.BaseFragment
import com.bramevel.adidasheadphones.ui.common.bluetoothoff.BluetoothOffActivity
import com.bramevel.adidasheadphones.ui.home.viewmodels.OnboardingViewModel
import com.bramevel.adidasheadphones.utils.navigateTo
import com.bramevel.adidasheadphones.utils.setActionBarVisible
import com.bramevel.adidasheadphones.ui.utils.events.Navigation as NavigationCommand
import com.bramevel.adidasheadphones.ui.utils.events.Event

abstract class BaseOnboardingFragment : BaseFragment() {

    /**
     * The cast assumes the host is an AppCompatActivity, and any other activity type throws; the
     * result is null when that activity has no support action bar.
     */
    protected fun getActionBar(activity: FragmentActivity): ActionBar? =
        (activity as AppCompatActivity).supportActionBar

    protected val viewModel: OnboardingViewModel by activityViewModels()

    /**
     * Every id except the one noted below goes to the nav controller found from the given view; if
     * the fragment has no context, the Bluetooth-off case silently does nothing.
     */
    private fun navigateOrOpenBluetooth(destinationId: Int, view: View) {
        // Destination id 1 stands for the Bluetooth-off screen, which is an activity
        if (destinationId == 1) {
            context?.also {
                val bluetoothOffActivity = BluetoothOffActivity.createIntent(it)
                startActivity(bluetoothOffActivity)
            }
        } else {
            Navigation.findNavController(view).navigate(destinationId)
        }
    }

    private fun handleNavigationEvent(view: View, navigationEvent: Event<NavigationCommand>) {
        // Directions go through the fragment's own nav controller, while plain destination ids go
        // through navigateOrOpenBluetooth; any other value, null included, is ignored.
        when (val it = navigationEvent.getContentIfNotHandled()) {
            is NavigationCommand.Destination -> findNavController()
                .navigate(it.directions)
            is NavigationCommand.Message -> navigateOrOpenBluetooth(
                it.messageId,
                view
            )
            else -> {}
        }
    }

    /**
     * Does nothing while the fragment has no view, and unlike the event path it never checks for
     * the Bluetooth-off id.
     */
    fun navigateToDestination(destinationId: Int) {
        view?.also {
            Navigation.findNavController(it).navigate(destinationId)
        }
    }

    private fun observeNavigationEvents(fragmentView: View) {
        // Binding to viewLifecycleOwner limits handling to the lifetime of the view, which is why
        // this is only called from onViewCreated.
        viewModel.navigationEvents.observe(viewLifecycleOwner) {
            handleNavigationEvent(fragmentView, it)
        }
    }

    abstract fun getDestinationId(): Int

    /**
     * Order matters for subclasses: they call super first, so anything they change on the action
     * bar afterwards overrides the hide done here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setActionBarVisible(false)
        navigateTo(getDestinationId())
        observeNavigationEvents(view)
    }
}
