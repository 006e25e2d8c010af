/*
 * Shows the free and open source software notice in a web view. onCreateView inflates and stores
 * the binding, and onViewCreated then sets the localized action bar title. It then passes the
 * context, the web view, the raw foss_body resource and a string resource to
 * AppUtils.loadBodyIntoWebView.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentWebviewBinding
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class FossSettingsFragment : BaseSettingsFragment() {
    /**
     * Set in onCreateView before onViewCreated reads binding.webview.
     */
    private lateinit var binding: FragmentWebviewBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if no host is attached or the host is not an AppCompatActivity.
        val activity = activity as AppCompatActivity
        val actionBarTitle =
            Sydalio.getStringForView(resources, R.string.free_and_open_source_software_title_uc)
        activity.setActionBarTitle(actionBarTitle)
        // The body is loaded only while a context is available; with a null context the web view
        // stays empty.
        context?.let {
            AppUtils.loadBodyIntoWebView(
                it, binding.webview, R.raw.foss_body, R.string.terms_and_conditions_html
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentWebviewBinding.inflate(inflater).also {
        // also stores the binding before its root is returned, so the field is ready when
        // onViewCreated runs.
        binding = it
    }.root

    override fun getLayoutResId(): Int = R.id.fossSettingsFragment
}
