/*
 * Onboarding disclaimer screen: it sets the header from navArgs.headerId, then either loads
 * navArgs.webUrl in a WebView or, when there is no URL, renders the raw resource
 * navArgs.rawStringId through a template with AppUtils. Only the URL path installs the custom
 * client, which swaps a progress spinner and the WebView while pages load and replaces a failed
 * page with its error text. The toolbar back button and the system back key both go through
 * navigateBack, which steps back through WebView history first and leaves the screen only when no
 * history remains.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.OnboardingWebviewFragmentBinding
import com.bramevel.adidasheadphones.ui.utils.AppUtils

class DisclaimerOnboardingFragment : BaseOnboardingFragment() {

    private val navArgs: DisclaimerOnboardingFragmentArgs by navArgs()

    private lateinit var binding: OnboardingWebviewFragmentBinding

    /**
     * Set by a main-frame load error and never reset here, so from then on every finished page clears
     * history and back leaves the screen instead of returning to the failed page.
     */
    private var hasLoadError: Boolean = false

    private fun setupWebView() {
        binding.webview.settings.javaScriptEnabled = true
        binding.webview.settings.setSupportZoom(true)

        // Installed only on the URL path; the template path keeps the WebView's default client.
        binding.webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (hasLoadError) {
                    view?.clearHistory()
                }
                // Page callbacks can arrive after the fragment's view is gone, so the views are
                // touched only while a view exists.
                if (this@DisclaimerOnboardingFragment.view != null) {
                    binding.progress.visibility = View.GONE
                    binding.webview.visibility = View.VISIBLE
                }
            }

            // The spinner stays visible and the WebView hidden until onPageFinished reverses this.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                if (this@DisclaimerOnboardingFragment.view != null) {
                    binding.progress.visibility = View.VISIBLE
                    binding.webview.visibility = View.GONE
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                if (request?.isForMainFrame == false) return
                hasLoadError = true
                // The error description is shown as an HTML page in place of the failed one; a
                // null error yields the literal text "null", because toString is called on a null
                // value.
                view?.loadData(error?.description.toString(), "text/html", "UTF-8")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Sydalio.setTextValue(
            binding.includedBinding.settingTitle,
            Sydalio.getStringForView(resources, navArgs.headerId)
        )

        // Zero elevation removes the shadow under the included header.
        binding.includedBinding.root.elevation = 0F

        binding.includedBinding.backButton.setOnClickListener { navigateBack() }

        // Tying the callback to viewLifecycleOwner removes it with the view; being enabled, it
        // takes every system back press on this screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    navigateBack()
                }
            })

        // A null webUrl selects the template path, which uses rawStringId instead.
        navArgs.webUrl?.also {
            setupWebView()
            binding.webview.loadUrl(it)
        } ?: run {
            AppUtils.loadBodyIntoWebView(
                requireContext(),
                binding.webview,
                R.raw.disclaimer_content_template,
                navArgs.rawStringId
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = OnboardingWebviewFragmentBinding.inflate(inflater)
        return binding.root
    }

    override fun getDestinationId(): Int = R.id.disclaimerOnboardingFragment

    /**
     * Example: after following a link from page A to page B, the first back returns to A, and at A
     * canGoBack is false, so loading stops and the screen navigates up.
     */
    fun navigateBack() {
        if (binding.webview.canGoBack()) {
            binding.webview.goBack()
        } else {
            binding.webview.stopLoading()
            this.findNavController().navigateUp()
        }
    }
}
