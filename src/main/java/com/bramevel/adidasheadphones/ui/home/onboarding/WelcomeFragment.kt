/*
 * Builds the onboarding welcome screen. It has a start button that asks the view model to begin
 * navigation for the device address from the navigation arguments, a confirmation text with two
 * tappable ranges, and a privacy policy link. onCreateView must run first because it fills the
 * binding that every other method reads. onViewCreated then wires the views and subscribes to the
 * view model's navigation events, passing each non-null event to navigateSafely. The
 * forChineseMarket build flag decides whether the privacy link is shown, whether disclaimer
 * destinations carry a web URL, and which view gets the bottom inset padding.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.graphics.Paint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentWelcomeBinding
import com.bramevel.adidasheadphones.ui.home.viewmodels.WelcomeViewModel
import com.bramevel.adidasheadphones.ui.utils.ClickableContextSpan
import com.bramevel.adidasheadphones.ui.utils.navigateSafely
import com.bramevel.adidasheadphones.ui.utils.underlineText
import com.bramevel.adidasheadphones.utils.getMainApplication

@StabilityInferred(parameters = 0)
class WelcomeFragment : BaseOnboardingFragment() {

    /**
     * Reading this before onCreateView assigns it throws UninitializedPropertyAccessException, so
     * only view-lifecycle callbacks may use it.
     */
    private lateinit var binding: FragmentWelcomeBinding

    /**
     * Resolved lazily from the fragment arguments on first access, which happens only when the
     * start button is tapped.
     */
    private val args: WelcomeFragmentArgs by navArgs()
    private val welcomeViewModel: WelcomeViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentWelcomeBinding.inflate(inflater)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeNavigation()
    }

    private fun observeNavigation() {
        // Bound to viewLifecycleOwner so the observer is dropped when the view is destroyed and
        // re-added on the next onViewCreated.
        welcomeViewModel.navigationEvent.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let {
                navigateSafely(it)
            }
        }
    }

    private fun setupPrivacyPolicyLink() {
        // The early return both hides the link and skips attaching its click listener, so it can
        // never be tapped in this build.
        if (BuildConfig.forChineseMarket) {
            binding.privacyPolicyText.visibility = View.GONE
            return
        }

        binding.privacyPolicyText.setOnClickListener { v -> onPrivacyPolicyClicked(v) }
        binding.privacyPolicyText.paintFlags = binding.privacyPolicyText.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun onPrivacyPolicyClicked(v: View) {
        val directions = if (BuildConfig.forChineseMarket) {
            WelcomeFragmentDirections.actionWelcomeFragmentToDisclaimerOnboardingFragment(
                R.string.privacy_policy_title_uc,
                R.string.privacy_policy_html,
            )
        } else {
            WelcomeFragmentDirections
                .actionWelcomeFragmentToDisclaimerOnboardingFragment(
                    R.string.privacy_policy_title_uc,
                    R.string.privacy_policy_html,
                ).setWebUrl("https://help.vendor.example/faq")
        }

        navigateSafely(directions)
    }

    private fun setupTermsText() {
        val firstPart = Sydalio.getStringForView(resources, R.string.welcome_agree_confirmation_1)
        val secondPart = Sydalio.getStringForView(resources, R.string.welcome_agree_confirmation_2)
        val thirdPart = Sydalio.getStringForView(resources, R.string.welcome_agree_confirmation_3)
        val fourthPart = Sydalio.getStringForView(resources, R.string.welcome_agree_confirmation_4)

        // Span offsets below come from the lengths of these concatenated parts. For example,
        // lengths 10, 5, 4 and 8 give the terms span [10, 15) and the quality program span [19,
        // 27).
        val spannableString = SpannableString(firstPart + secondPart + thirdPart + fourthPart)

        val termsAndConditionsSpan = object : ClickableContextSpan(context) {
            override fun onClick(view: View) {
                // The analytics event is logged before navigating, so it is recorded even if
                // navigateSafely does not move.
                requireActivity().getMainApplication().analytics.logEvent("onboarding_terms_conditions_open")

                val directions = if (BuildConfig.forChineseMarket) {
                    WelcomeFragmentDirections.actionWelcomeFragmentToDisclaimerOnboardingFragment(
                        R.string.terms_conditions_title_uc,
                        R.string.terms_and_conditions_html,
                    )
                } else {
                    WelcomeFragmentDirections
                        .actionWelcomeFragmentToDisclaimerOnboardingFragment(
                            R.string.terms_conditions_title_uc,
                            R.string.terms_and_conditions_html,
                        ).setWebUrl("https://help.vendor.example/faq")
                }

                this@WelcomeFragment.navigateSafely(directions)
            }
        }

        // Needs the fragment's activity as its context, so this must run while the fragment is
        // attached.
        val actionTitleSpan = QualityProgramLinkSpan(this@WelcomeFragment, activity)

        // The second part links to the terms, the fourth part to the quality program
        spannableString.setSpan(termsAndConditionsSpan, firstPart.length, (firstPart + secondPart).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        spannableString.setSpan(
            actionTitleSpan,
            (firstPart + secondPart + thirdPart).length,
            (firstPart + secondPart + thirdPart + fourthPart).length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )

        Sydalio.setTextValue(binding.confirmationText, spannableString)
        // LinkMovementMethod routes taps on the text to the clickable spans' onClick. Without it
        // the two ranges show but ignore touches.
        binding.confirmationText.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun setupViews() {

        underlineText(binding.startSetupButton)
        binding.startSetupButton.setOnClickListener { onStartSetupClicked(it) }

        setupTermsText()

        setupPrivacyPolicyLink()
    }

    private fun onStartSetupClicked(v: View) {
        // The view model replies through navigationEvent, which observeNavigation turns into
        // actual navigation.
        welcomeViewModel.startNavigation(args.deviceAddress)
    }

    override fun getDestinationId(): Int = R.id.welcomeFragment

    override fun getNavigationBarColorRes(): Int {
        return R.color.transparent
    }

    override fun onInsetsChanged(top: Int, bottom: Int) {
        // The inset padding goes on the lowest visible text. When the privacy link is gone, that
        // is the confirmation text.
        val  targetView = if (BuildConfig.forChineseMarket) binding.confirmationText else binding.privacyPolicyText

        // The inset is added to the base margin. For example, a 16 px dimension and a 48 px bottom
        // inset give 64 px, while the left, top and right padding are kept.
        val bottomPadding = resources.getDimension(R.dimen.paragraph_margin_bottom).toInt() + bottom

        targetView.setPadding(
            targetView.paddingLeft,
            targetView.paddingTop,
            targetView.paddingRight,
            bottomPadding,
        )
    }

    /**
     * The bottom inset is applied in onInsetsChanged instead.
     */
    override fun shouldApplyBottomPadding() = false

    override fun shouldApplyTopMargin() = false
}
