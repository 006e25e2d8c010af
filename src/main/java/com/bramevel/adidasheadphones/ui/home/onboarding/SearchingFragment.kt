/*
 * Shows the searching-for-headphones screen and starts the device search in the view model when
 * the view is created. The optional directConnectAddress navigation argument picks the subtitle
 * and is also passed to the search. A link back to home is shown only when the view model allows
 * it. onCreateView logs an analytics event and inflates the binding, and onDestroyView clears any
 * work queued on the main-thread handler.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.SearchingForHeadphonesBinding
import com.bramevel.adidasheadphones.ui.utils.underlineText
import com.bramevel.adidasheadphones.utils.getAdidasApplication

class SearchingFragment : BaseOnboardingFragment() {

    private lateinit var binding: SearchingForHeadphonesBinding
    /**
     * directConnectAddress may be null, which means a general search with no target address.
     */
    private val navArgs: SearchingFragmentArgs by navArgs()
    private val handler = Handler(Looper.getMainLooper())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Sydalio.setTextValue(
            binding.subtitleView,
            Sydalio.getStringForView(
                this,
                when (navArgs.directConnectAddress) {
                    // Null picks the general headline; any address picks the gfp headline.
                    null -> R.string.search_headphones_headline_uc
                    else -> R.string.search_headphones_headline_gfp
                }
            )
        )

        binding.titleView.apply {
            // INVISIBLE rather than GONE keeps the layout stable when home is not reachable.
            visibility = if (viewModel.canNavigateHome()) View.VISIBLE else View.INVISIBLE
            setOnClickListener { navigateToDestination(R.id.action_global_homeFragment) }
            underlineText(this)
        }

        // Runs on every view creation, so coming back to this screen through the back stack starts
        // a new search.
        viewModel.startDeviceSearch(navArgs.directConnectAddress)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Logged each time the view is created, including recreations.
        requireActivity().getAdidasApplication().analyticsTracker.trackEvent("devices_scanning_open")
        binding = SearchingForHeadphonesBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback and message, so none run after the view is
        // gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun getDestinationId(): Int = R.id.searchingFragment
}
