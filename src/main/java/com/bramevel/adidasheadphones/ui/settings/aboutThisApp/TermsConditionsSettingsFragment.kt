/*
 * Shows the terms and conditions in a web view. onCreateView inflates and stores the binding.
 * onViewCreated then sets the localized action bar title and hands the raw
 * disclaimer_content_template resource, with a string resource, to AppUtils.loadBodyIntoWebView.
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

class TermsConditionsSettingsFragment : BaseSettingsFragment() {
    /**
     * Filled by onCreateView, which the lifecycle runs before onViewCreated.
     */
    private lateinit var binding: FragmentWebviewBinding

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires an attached AppCompatActivity host and throws otherwise.
        val activity = activity as AppCompatActivity
        val actionBarTitle =
            Sydalio.getStringForView(resources, R.string.terms_conditions_title_uc)
        activity.setActionBarTitle(actionBarTitle)
        // Loading is skipped when the context is null, leaving the web view blank.
        context?.let {
            AppUtils.loadBodyIntoWebView(
                it,
                binding.webview,
                R.raw.disclaimer_content_template,
                R.string.terms_and_conditions_html
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = FragmentWebviewBinding.inflate(inflater).also {
        // The binding is kept in the field, and its root becomes the fragment's view.
        binding = it
    }.root

    override fun getLayoutResId(): Int = R.id.termsConditionsSettingsFragment
}
