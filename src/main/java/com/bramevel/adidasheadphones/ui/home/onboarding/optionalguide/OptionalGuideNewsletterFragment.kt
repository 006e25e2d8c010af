/*
 * Runs the newsletter step of the optional onboarding guide: a switch reveals an email field, and
 * the shared guide view model's close event submits a subscribe request through a fragment-scoped
 * NewsletterViewModel. Request results come back as observed RequestStatus events, which clear the
 * loading state. On success the result is forwarded to the guide view model. On failure the switch
 * is restored and a feedback view is shown. The guide's back and finish buttons are driven by the
 * switch state and by email validity, and keyboard show and hide events trigger validation.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import app.support.ConnectionChecker
import com.google.android.material.snackbar.Snackbar
import com.bramevel.adidasheadphones.BuildConfig
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.OptionalGuideNewsletterBinding
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus
import com.bramevel.adidasheadphones.ui.common.NewsletterBase
import com.bramevel.adidasheadphones.ui.common.NewsletterViewModel
import com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide.OptionalGuideFragmentDirections
import com.bramevel.adidasheadphones.ui.utils.hideKeyboard
import com.bramevel.adidasheadphones.ui.utils.openWebPage
import com.bramevel.adidasheadphones.ui.utils.setKeyboardVisibilityListener
import com.bramevel.adidasheadphones.ui.utils.showKeyboard
import com.bramevel.adidasheadphones.ui.utils.showHtmlSnackbar

class OptionalGuideNewsletterFragment : OptionalGuideFragment(),
    NewsletterBase {

    private lateinit var binding: OptionalGuideNewsletterBinding

    /**
     * Scoped to this fragment; the inline factory builds the view model from the activity's
     * application, since it takes a constructor argument.
     */
    private val newsletterViewModel: NewsletterViewModel by viewModels {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return NewsletterViewModel(requireActivity().application) as T
            }
        }
    }

    /**
     * Lets the keyboard callbacks act only on a real change of state, so a repeated show or hide
     * notification does nothing a second time.
     */
    var keyboardShown = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = OptionalGuideNewsletterBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.footnote.setOnClickListener {
            onActionClicked(it)
        }

        // The trailing null leaves out the last optional view that NewsletterBase accepts; this
        // screen has no such view.
        bindViews(
            newsletterViewModel, NewsletterBase.NewsletterViews(
                binding.newsletterSwitch,
                binding.newsletterEmailLayout,
                binding.newsletterEmail,
                binding.privacyPolicyText,
                null
            )
        )

        viewModel?.apply {
            closeEvent.observe(viewLifecycleOwner) {
                onSubmitRequested()
            }
            // Seeds the guide's buttons from the restored widget state, so a recreated view starts
            // consistent: back follows the switch, and finish needs an already valid email.
            backVisible.value = binding.newsletterSwitch.isChecked
            finishVisible.value = isEmailValid(binding.newsletterEmail.text.toString())
        }

        // A null from getContentIfNotHandled is dropped in onRequestStatusChanged, so each status
        // is handled at most once.
        newsletterViewModel.statusLiveData.observe(viewLifecycleOwner) {
            onRequestStatusChanged(it.getContentIfNotHandled())
        }

        setKeyboardVisibilityListener(this, ::refreshState, ::updateSubscriptionState)
    }

    override fun refreshState() {
        if (!keyboardShown) {
            keyboardShown = true
            // Typing starts a new attempt, so any earlier failure feedback is hidden.
            hideFeedbackView()
        }
    }

    override fun updateSubscriptionState() {
        if (keyboardShown) {
            keyboardShown = false
            // Closing the keyboard counts as finishing input and runs validation.
            onEmailEntered()
        }
    }

    private fun onRequestStatusChanged(requestStatus: RequestStatus?) {
        if (requestStatus != null) {
            handleRequestStatus(requestStatus)
        }
    }

    private fun onActionClicked(view: View) {
        viewModel?.navigateEvent?.value = Unit
    }

    private fun onSubmitRequested() {
        submitEmail()
    }

    override fun onPrivacyPolicyClicked() {
        // The Chinese build shows the legal documents in-app, other builds open the web page
        if (BuildConfig.forChineseMarket) {
            view?.let {
                val navController = Navigation.findNavController(it)
                val direction = if (BuildConfig.forChineseMarket) {
                    OptionalGuideFragmentDirections.actionToPrivacyPolicy(
                        R.string.privacy_policy_title_uc,
                        R.string.privacy_policy_html
                    )
                } else {
                    OptionalGuideFragmentDirections.actionToPrivacyPolicy(
                        R.string.privacy_policy_title_uc,
                        R.string.privacy_policy_html
                    ).setWebUrl("https://support.vendor.example/help/s/app")
                }
                navController.navigate(direction)
            }
        } else {
            openWebPage(Uri.parse("https://support.vendor.example/help/s/app"))
        }
    }

    override fun onSwitchClicked() {
        // Checking the switch only records the subscribe choice; the actual request is sent later,
        // when the guide's close event fires.
        if (binding.newsletterSwitch.isChecked) {
            binding.newsletterEmailLayout.visibility = View.VISIBLE
            binding.newsletterEmail.requestFocus()
            showKeyboard(binding.newsletterEmail)
            newsletterViewModel.setSubscribed(binding.newsletterSwitch.isChecked)
        } else {
            onSwitchUnchecked()
        }
        // Back stays visible only while the switch is on.
        viewModel?.backVisible?.value = binding.newsletterSwitch.isChecked
    }

    override fun onEmailEntered() {
        val previousEmail = newsletterViewModel.getEmail()
        val email = binding.newsletterEmail.text?.toString()
        val isEmailValid = isEmailValid(email)
        val emailEmpty = TextUtils.isEmpty(previousEmail)

        val emailInputLayout = binding.newsletterEmailLayout

        // The error is held back while the text is empty or shorter than five characters. For
        // example, "abc" shows no error, while "abcdef@" shows the invalid message, assuming
        // isEmailValid rejects it.
        val error =
            if (isEmailValid || emailEmpty || (previousEmail != null && previousEmail.length < 5)) {
                null
            } else {
                activity?.getString(R.string.newsletter_email_invalid)
            }

        emailInputLayout.error = error
        // Finish is enabled only by a valid address, whatever the error display shows.
        viewModel?.finishVisible?.value = isEmailValid
    }

    private fun onSwitchUnchecked() {
        onEmailEntered()
        hideKeyboard(binding.newsletterEmail)

        // An unsubscribe request is sent only if an email was saved earlier. Otherwise nothing was
        // ever subscribed, and the field is simply hidden.
        if (!TextUtils.isEmpty(newsletterViewModel.getStoredEmail())) {
            showLoading()
            newsletterViewModel.unsubscribeFromNewsletter()
        } else {
            binding.newsletterEmailLayout.visibility = View.GONE
        }
    }

    private fun handleRequestStatus(requestStatus: RequestStatus) {
        Log.d(
            "OptionalGuideNewsletter",
            "Newsletter: ${requestStatus.taskType} ${requestStatus.status}: ${requestStatus.msg} for address ${requestStatus.address}"
        )
        hideLoading()

        // Only successes reach the guide view model; failures stay local to this screen.
        if (requestStatus.status == RequestStatus.Status.SUCCESS) {
            viewModel?.requestStatus?.value = requestStatus
            if (requestStatus.taskType == RequestStatus.TaskType.UNSUBSCRIBE) {
                binding.newsletterEmailLayout.visibility = View.GONE
            }
        } else {
            // A failed unsubscribe puts the switch back on, so the UI still shows the subscription
            // as active.
            if (requestStatus.taskType == RequestStatus.TaskType.UNSUBSCRIBE) {
                binding.newsletterSwitch.isChecked = true
            }
            showFeedbackView()
            // The no-internet snackbar is added only when the device is offline; other failures
            // show just the feedback view.
            if (!ConnectionChecker.isConnected(context)) {
                view?.let { showErrorSnackbar(it) }
            }
        }
    }

    private fun showErrorSnackbar(view: View): Snackbar {
        return showHtmlSnackbar(
            view,
            view.context.resources.getString(R.string.appwide_ok_uc),
            view.context.resources.getString(R.string.appwide_no_internet_header_uc),
            view.context.resources.getString(R.string.appwide_no_internet_description),
        )
    }

    private fun showFeedbackView() {
        binding.description.visibility = View.VISIBLE
    }

    private fun hideFeedbackView() {
        binding.description.visibility = View.GONE
    }

    private fun submitEmail() {
        // The field is locked by showLoading until handleRequestStatus calls hideLoading on the
        // result.
        showLoading()
        newsletterViewModel.subscribeToNewsletter(binding.newsletterEmail.text.toString())
    }

    private fun showLoading() {
        hideFeedbackView()
        // Disabling the layout blocks edits to the address while a request is in flight.
        binding.newsletterEmailLayout.isEnabled = false
        binding.loadingIndicator.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding.newsletterEmailLayout.isEnabled = true
        binding.loadingIndicator.visibility = View.GONE
    }
}
