/*
 * A settings screen with one switch for accepting the quality program. The switch shows the value
 * from the fragment-scoped view model through a LiveData observer. Clicks go through the
 * SwitchSettingsHost helper to handleSwitchClicked, which writes the new value back to the view
 * model. The binding must exist from onCreateView before onViewCreated wires anything.
 */
package com.bramevel.adidasheadphones.ui.settings.qualityProgram

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.QualityProgramBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.common.SwitchSettingsHost
import com.bramevel.adidasheadphones.ui.home.viewmodels.QualityProgramViewModel
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class QualityProgramSettingsFragment : BaseSettingsFragment(), SwitchSettingsHost {
    private lateinit var binding: QualityProgramBinding
    private val viewModel: QualityProgramViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // INVISIBLE hides the header but keeps its space in the layout, unlike GONE.
        binding.header.root.visibility = View.INVISIBLE
        activity?.setActionBarTitle(resources.getString(R.string.anonymous_data_title_uc))
        bindSwitch(binding.qualitySwitch, ::setFeatureEnabled)
        observeViewModel()
    }

    private fun observeViewModel() {
        // The observer is tied to the view lifecycle, so it stops when the view is destroyed, and
        // a recreated view registers a fresh one.
        viewModel.qualityAccepted.observe(viewLifecycleOwner) { check ->
            binding.qualitySwitch.isChecked = check
        }
    }

    override fun getLayoutResId(): Int = R.id.qualityProgramSettingsFragment

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = QualityProgramBinding.inflateView(inflater)
        return binding.root
    }

    override fun setFeatureEnabled(enabled: Boolean) {
        viewModel.setAccepted(enabled)
    }
}
