/*
 * Shows the auto play/pause settings screen by binding its layout to a fragment-scoped
 * AutoPlayPauseViewModel. onCreateView builds the binding and connects both the view model and the
 * view's lifecycle to it. onViewCreated then sets the action bar title from a localized string
 * resource.
 */
package com.bramevel.adidasheadphones.ui.settings.autoPlayPause

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.viewModels
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.AutoPlayPauseSettingsBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.utils.setActionBarTitle

@StabilityInferred(parameters = 0)
class AutoPlayPauseSettingsFragment : BaseSettingsFragment() {

    private lateinit var binding: AutoPlayPauseSettingsBinding

    private val viewModel: AutoPlayPauseViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setActionBarTitle(
            Sydalio.getStringForView(
                resources,
                R.string.settings_auto_play_pause_uc
            )
        )
    }

    override fun shouldApplyTopMargin() = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = AutoPlayPauseSettingsBinding.inflate(inflater)
        binding.viewModel = viewModel
        // Using the view's lifecycle rather than the fragment's stops the layout's LiveData
        // observers when the view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun getLayoutResId() = R.id.AutoPlayPauseSettingsFragment
}
