/*
 * Shows the privacy policy screen. Its WebView body is built by AppUtils.loadBodyIntoWebView from
 * a raw HTML template and a string resource, and a localized title is set on the action bar.
 */
package com.bramevel.adidasheadphones.ui.settings.newsletter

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

class PrivacyPolicySettingsFragment : BaseSettingsFragment() {

    private lateinit var binding: FragmentWebviewBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentWebviewBinding.inflate(inflater)
        return binding.root
    }

    /**
     * The title step casts the host to AppCompatActivity, while the page content loads only when a
     * context is available.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as AppCompatActivity).setActionBarTitle(Sydalio.getStringForView(resources, R.string.privacy_policy_title_uc))
        context?.let { context ->
            AppUtils.loadBodyIntoWebView(
                context,
                binding.webview,
                R.raw.disclaimer_content_template,
                R.string.privacy_policy_html
            )
        }
    }

    /**
     * Returns this screen's id resource, matching the way the newsletter fragment identifies
     * itself.
     */
    override fun getLayoutResId(): Int {
        return R.id.PrivacyPolicySettingsFragment
    }
}
