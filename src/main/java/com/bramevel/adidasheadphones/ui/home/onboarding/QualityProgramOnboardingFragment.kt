/*
 * Shows the onboarding screen where the user turns the quality program on or off with a single
 * switch. onCreateView inflates the binding, and onViewCreated then uses it to hide the header,
 * set up the action bar, wire the switch and observe the view model. A switch tap goes to
 * QualityProgramViewModel.setAccepted, and the view model's qualityAccepted value is written back
 * onto the switch, so the view model holds the state. The options menu is emptied, leaving the up
 * arrow, which acts like back.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.QualityProgramBinding
import com.bramevel.adidasheadphones.ui.common.SwitchSettingsHost
import com.bramevel.adidasheadphones.ui.home.viewmodels.QualityProgramViewModel
import com.bramevel.adidasheadphones.utils.setActionBarVisible

class QualityProgramOnboardingFragment : BaseOnboardingFragment(),
    SwitchSettingsHost {

    /**
     * Assigned in onCreateView, so any use before that call throws.
     */
    private lateinit var binding: QualityProgramBinding
    /**
     * Scoped to this fragment through viewModels(), so the accepted state outlives configuration
     * changes but is not shared with other screens.
     */
    private val qualityViewModel: QualityProgramViewModel by viewModels()

    private fun setupActionBar() {
        // If the fragment has no activity or no support action bar, title and indicator are
        // skipped while visibility is still set below.
        activity?.let { getActionBar(it) }?.let {
            it.setTitle(Sydalio.getStringForView(this, R.string.anonymous_data_title_uc))
            it.setHomeAsUpIndicator(R.drawable.ic_chevron_left)
        }
        setActionBarVisible(true)
    }

    private fun observeSwitch() {
        // Tied to viewLifecycleOwner, so the observer stops when the view is destroyed and never
        // writes to a stale binding.
        qualityViewModel.qualityAccepted.observe(viewLifecycleOwner) { check ->
            binding.qualitySwitch.isChecked = check
        }
    }

    override fun setFeatureEnabled(checked: Boolean) {
        qualityViewModel.setAccepted(checked)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // INVISIBLE keeps the header's layout space, unlike GONE.
        binding.header.root.visibility = View.INVISIBLE
        setupActionBar()
        bindSwitch(binding.qualitySwitch, ::setFeatureEnabled)
        observeSwitch()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Remove all options from menu
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called.
        setHasOptionsMenu(true)
        binding = QualityProgramBinding.inflateView(inflater)
        return binding.root
    }

    override fun getDestinationId(): Int = R.id.qualityProgramOnboardingFragment

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The up arrow is sent to the activity's back handling, and true marks the event
            // consumed.
            android.R.id.home -> {
                activity?.onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
