/*
 * Shows the app connections list and reports connection problems in a snackbar. Three events from
 * the inherited settingsViewModel drive the snackbar: two of them create one and keep it in a
 * field, and a connections refresh dismisses the kept one. The list adapter is rebuilt on every
 * resume from this screen's activity-scoped view model, and the Spotify state is then refreshed.
 */
package com.bramevel.adidasheadphones.ui.settings.appConnections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.AppConnectionsBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.adapters.AppConnectionsAdapter
import com.bramevel.adidasheadphones.ui.settings.appConnections.viewmodels.AppConnectionsViewModel
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.adidasheadphones.ui.utils.events.Event

class AppConnectionsFragment : BaseSettingsFragment() {
    override fun getLayoutResId(): Int = R.id.appConnectionFragment
    private val viewModel by activityViewModels<AppConnectionsViewModel>()
    private lateinit var binding: AppConnectionsBinding
    /**
     * Holds only the most recently created snackbar, or null before any event has created one; a
     * later event replaces the reference, so dismissSnackbar can reach only the latest one.
     */
    private var snackbar: Snackbar? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = AppConnectionsBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setActionBarTitle(resources.getString(R.string.settings_app_connections_uc))

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed and
        // are registered again whenever the view is recreated.
        settingsViewModel.apply {
            noInternetEvent.observe(viewLifecycleOwner) { showConnectingSnackbar(view, it) }
            noSpotifyEvent.observe(viewLifecycleOwner) { showConnectedSnackbar(view, it) }
            dismissSnackbarEvent.observe(viewLifecycleOwner) { dismissSnackbar() }
        }
    }

    private fun showConnectingSnackbar(view: View, event: Event<Unit>) {
        // A snackbar is created only when contentIfNotHandled yields non-null content; otherwise
        // the event is ignored and the stored snackbar is left unchanged.
        if (event.getContentIfNotHandled() != null) {
            snackbar = createNoInternetSnackbar(view)
        }
    }

    private fun showConnectedSnackbar(view: View, event: Event<Unit>) {
        if (event.getContentIfNotHandled() != null) {
            snackbar = createNoSpotifySnackbar(view)
        }
    }

    private fun dismissSnackbar() {
        // Does nothing when no snackbar has been created yet.
        snackbar?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // The adapter and layout manager are replaced on every resume rather than set once, so the
        // list is rebuilt from viewModel.connections each time the screen returns; item clicks are
        // routed to settingsViewModel.appConnectionsItemClick.
        binding.connectionsList.adapter =
            AppConnectionsAdapter(
                viewModel.connections,
                settingsViewModel::appConnectionsItemClick,
                viewLifecycleOwner
            )
        binding.connectionsList.layoutManager =
            LinearLayoutManager(settingsViewModel.getApplication())
        // Requested on every resume, after the new adapter is in place.
        viewModel.refreshSpotifyState()
    }
}
