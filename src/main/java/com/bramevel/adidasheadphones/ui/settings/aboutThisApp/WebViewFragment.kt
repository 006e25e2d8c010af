/*
 * Displays a web page whose address and title string id arrive as navigation arguments.
 * setupWebView installs settings and a client before loadWebPage starts the load, so the first
 * page's events reach that client. The client swaps a progress bar for the web view while pages
 * load. On an error it shows the error text and later clears history. The back callback walks the
 * web view's history and then pops the navigation back stack.
 */
package com.bramevel.adidasheadphones.ui.settings.aboutThisApp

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
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.databinding.FragmentWebviewBinding
import com.bramevel.adidasheadphones.ui.common.BaseFragment
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class WebViewFragment : BaseFragment() {
    private lateinit var binding: FragmentWebviewBinding
    /**
     * Set by onReceivedError and never reset, so after one error every later finished page clears
     * the history.
     */
    private var hasError = false
    /**
     * The navigation arguments webUrl and headerId are read lazily from the fragment's arguments.
     */
    private val args: WebViewFragmentArgs by navArgs()

    private fun loadWebPage() {
        binding.webview.loadUrl(args.webUrl)
    }

    private fun setupWebView() {
        with(binding) {
            webview.settings.javaScriptEnabled = true
            // JavaScript and zoom are enabled before any URL is loaded.
            webview.settings.setSupportZoom(true)

            webview.webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Clearing history after an error makes canGoBack false, so back leaves the
                    // fragment instead of returning to the failed page.
                    if (hasError) {
                        view?.clearHistory()
                    }
                    // Callbacks can arrive after the fragment's view is destroyed; the guard keeps
                    // the stale binding's views untouched.
                    if (this@WebViewFragment.view != null) {
                        webviewProgressBar.isGone = true
                        webview.isVisible = true
                    }
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    if (this@WebViewFragment.view != null) {
                        webviewProgressBar.isVisible = true
                        webview.isGone = true
                    }
                }

                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?,
                ) {
                    super.onReceivedError(view, request, error)
                    if (request?.isForMainFrame != true) return
                    hasError = true
                    // The page is replaced with the error description as HTML. A null error yields
                    // the text "null".
                    view?.loadData(error?.description.toString(), "text/html", "UTF-8")
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // headerId is a string resource id, resolved through Sydalio.
        val actionBarTitle = Sydalio.getStringForView(this, args.headerId)
        requireActivity().setActionBarTitle(actionBarTitle)

        // Tied to viewLifecycleOwner, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back first steps through the web view's own history. Only when nothing is
                    // left does it stop loading and leave the screen.
                    if (binding.webview.canGoBack()) {
                        binding.webview.goBack()
                    } else {
                        binding.webview.stopLoading()
                        findNavController().popBackStack()
                    }
                }
            })
        // The client must be installed before the load call, or its first callbacks would be
        // missed.
        setupWebView()
        loadWebPage()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tells the host that this fragment takes part in the options menu.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = FragmentWebviewBinding.inflate(inflater).also {
        // The binding must be stored before onViewCreated, which uses it right away.
        binding = it
    }.root
}
