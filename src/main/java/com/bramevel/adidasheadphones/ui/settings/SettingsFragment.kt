/*
 * Shows the main settings screen as a vertical RecyclerView list whose adapter reads the settings
 * view model, and passes every row tap to that view model by setting id. The binding is inflated
 * in onCreateView, so the list setup in onViewCreated can rely on it being set. The action bar
 * title is cleared to an empty string.
 */
package com.bramevel.adidasheadphones.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.MainSettingsBinding
import com.bramevel.adidasheadphones.model.settings.SettingsItem
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.adapters.SettingsListAdapter
import com.bramevel.adidasheadphones.utils.setActionBarTitle

internal class SettingsFragment : BaseSettingsFragment() {

    override fun getLayoutResId() = R.id.settingsFragment

    private lateinit var binding: MainSettingsBinding
    private lateinit var settingsAdapter: SettingsListAdapter

    private fun handleOnClickEvent(settingId: SettingsItem.SettingId) {
        settingsViewModel.onSettingClicked(settingId)
    }

    private fun setupSettingsList() {
        settingsAdapter = SettingsListAdapter(
            settingsViewModel,
            viewLifecycleOwner,
            ::handleOnClickEvent
        )
        binding.settingsList.layoutManager = LinearLayoutManager(requireContext())
        binding.settingsList.adapter = settingsAdapter
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSettingsList()
        (activity as AppCompatActivity).setActionBarTitle("")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MainSettingsBinding.inflate(inflater)
        return binding.root
    }
}
