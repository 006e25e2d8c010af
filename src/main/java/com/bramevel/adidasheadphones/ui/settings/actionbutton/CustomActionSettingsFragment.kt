/*
 * Custom-actions screen built on the shared base: it inflates its binding, gives the nested
 * actions list to the base class and switches the binding's enabled state from touchControlState.
 * A callback from the actions adapter calls commit on settingsViewModel.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentCustomActionsBinding
import com.bramevel.adidasheadphones.ui.settings.actionbutton.viewmodels.LegendState
import timber.log.Timber

class CustomActionSettingsFragment : CustomActionSettingsBaseFragment() {

    /**
     * Valid only between onCreateView and onDestroyView; outside that window the non-null
     * assertion throws.
     */
    private val binding
        get() = _binding!!

    private var _binding: FragmentCustomActionsBinding? = null

    override fun getLayoutResId(): Int {
        return R.id.customActionSettingsFragment
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCustomActionsBinding.inflate(inflater)
        binding.viewModel = viewModel
        binding.lifecycleOwner = viewLifecycleOwner

        // Must be set here because the base onViewCreated reads actionList right after this
        // returns.
        actionList = binding.includedActions.actionsList
        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so the fragment no longer holds the destroyed view hierarchy.
        _binding = null
        super.onDestroyView()
    }

    override fun loadSettingsData() {
        settingsViewModel.commit()
    }

    override fun observeViewType() {
        viewModel.getTouchControlState().observe(viewLifecycleOwner) {
            setupTouchControlView(it)
        }
    }

    @StringRes
    override fun getTitleStringId() = R.string.settings_custom_actions_uc

    private fun setupTouchControlView(viewType: LegendState) {
        Timber.d("setupTouchControlView: viewType = $viewType")
        // Unavailable enables the binding and Hidden disables it; any other LegendState leaves it
        // as it was.
        when (viewType) {
            is LegendState.Unavailable -> showTouchControls()
            is LegendState.Hidden -> hideTouchControls()
            else -> {}
        }
    }

    private fun showTouchControls() {
        binding.setEnabled(true)
    }
    private fun hideTouchControls() {
        binding.setEnabled(false)
    }
}
