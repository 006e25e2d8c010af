/*
 * Builds the About This App settings screen. onCreateView inflates the binding, then onViewCreated
 * sets a localized action bar title and fills a RecyclerView with the entries from
 * AboutThisAppViewModel. Taps go through the adapter to the inherited SettingsViewModel's
 * aboutThisAppItemClicked.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.AboutThisAppSettingsBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.adapters.AboutThisAppAdapter
import com.bramevel.adidasheadphones.ui.settings.viewmodels.SettingsViewModel
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import viewmodel.AboutThisAppViewModel

class AboutThisAppFragment : BaseSettingsFragment() {
    /**
     * Assigned in onCreateView. This works because the fragment lifecycle runs onCreateView before
     * onViewCreated, which reads it through setupItemList.
     */
    private lateinit var binding: AboutThisAppSettingsBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title and list are set up only while a host activity is attached, and that host must
        // be an AppCompatActivity for the cast to succeed.
        activity?.let {
            val actionBarTitle = Sydalio.getStringForView(resources, R.string.settings_about_this_app_uc)
            (activity as AppCompatActivity).setActionBarTitle(actionBarTitle)
            setupItemList()
        }
    }

    private fun setupItemList() {
        // Scoped to this fragment, so the view model outlives configuration changes but is not
        // shared with other screens.
        val aboutThisAppViewModel: AboutThisAppViewModel = ViewModelProvider(this)[AboutThisAppViewModel::class.java]
        val settingsVM: SettingsViewModel = settingsViewModel
        val aboutItemList: ArrayList<AboutThisAppItem> = aboutThisAppViewModel.getAboutItems()
        val context = requireContext()
        // The click handler is a bound reference, so any call the adapter makes lands on this
        // settingsVM instance.
        binding.aboutItemList.adapter = AboutThisAppAdapter(aboutItemList, context,
            settingsVM::aboutThisAppItemClicked)
        // LinearLayoutManager's default is a vertical list; it is built from the view model's
        // application context rather than the fragment's.
        binding.aboutItemList.layoutManager = LinearLayoutManager(settingsVM.getApplication())
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = AboutThisAppSettingsBinding.inflate(inflater)
        return binding.root
    }

    override fun getLayoutResId() = R.id.aboutThisAppFragment

}
