/*
 * Runs the newsletter settings screen, where a switch opens an email field and a submit icon sends
 * a subscription request through NewsletterViewModel. Switch clicks, icon taps and keyboard show
 * or hide events go to onSwitchClicked, submit and onEmailEntered. Request paths call showLoading
 * first, and handleRequestStatus later clears loading and shows either the success or the error
 * state. The binding is created in onCreateView and must exist before onViewCreated wires up the
 * listeners. The keyboardVisible flag keeps the keyboard callbacks from repeating their work for
 * the same transition.
 */
package com.bramevel.adidasheadphones.ui.settings.newsletter

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.sydalio.android.Sydalio
import app.support.ConnectionChecker
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.FragmentNewsletterSettingsBinding
import com.bramevel.adidasheadphones.model.newsletter.RequestStatus
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.common.NewsletterBase
import com.bramevel.adidasheadphones.ui.common.NewsletterViewModel
import com.bramevel.adidasheadphones.ui.utils.hideKeyboard
import com.bramevel.adidasheadphones.ui.utils.setKeyboardVisibilityListener
import com.bramevel.adidasheadphones.ui.utils.showKeyboard
import com.bramevel.adidasheadphones.utils.setActionBarTitle

class NewsletterFragment : BaseSettingsFragment(), NewsletterBase {
    private lateinit var binding: FragmentNewsletterSettingsBinding
    /**
     * Holds the last keyboard state seen, so the show and hide callbacks only act when the state
     * actually changes.
     */
    var keyboardVisible = false

    /**
     * The factory builds the view model with the activity's application, so the fragment must be
     * attached when the view model is first used.
     */
    private val viewModel: NewsletterViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(aClass: Class<T>): T {
                val application = requireActivity().application
                @Suppress("UNCHECKED_CAST")
                return NewsletterViewModel(application) as T
            }
        }
    }

    private fun hideLoading() {
        binding.emailLayout.isEnabled = true
        binding.progressBar.visibility = View.GONE
    }

    /**
     * Clears any earlier error and disables the field so it cannot be edited while a request is in
     * flight.
     */
    private fun showLoading() {
        hideErrorMessage()
        binding.emailLayout.isEnabled = false
        binding.progressBar.visibility = View.VISIBLE
    }

    private fun showEmailInput() {
        binding.emailLayout.visibility = View.VISIBLE
        binding.emailInput.requestFocus()
        showKeyboard(binding.emailInput)
    }

    private fun showErrorMessage() {
        binding.errorText.visibility = View.VISIBLE
    }

    private fun hideErrorMessage() {
        binding.errorText.visibility = View.GONE
    }

    /**
     * The icon shows only while the switch is on, and it is enabled only when isEmailValid accepts
     * the text. Its background is black when enabled and greyDark when not. Inside this branch the
     * isChecked term of the `and` is always true.
     */
    private fun updateSubmitButton() {
        if (binding.newsletterSwitch.isChecked) {
            binding.icon.visibility = View.VISIBLE
            binding.icon.isEnabled =
                binding.newsletterSwitch.isChecked and isEmailValid(binding.emailInput.text?.toString())
            binding.icon.setBackgroundColor(
                resources.getColor(
                    if (binding.icon.isEnabled) R.color.black else R.color.greyDark,
                    null
                )
            )
        } else {
            binding.icon.visibility = View.GONE
        }
    }

    /**
     * Every status event first clears loading. On success, an unsubscribe also hides the email
     * input, and the icon is hidden for either task. On failure, a failed unsubscribe turns the
     * switch back on and the error text appears.
     */
    private fun handleRequestStatus(status: RequestStatus) {
        Log.d(
            TAG,
            "Newsletter: ${status.taskType} ${status.status}: ${status.msg} for address ${status.address}"
        )
        hideLoading()
        if (status.status == RequestStatus.Status.SUCCESS) {
            if (status.taskType == RequestStatus.TaskType.UNSUBSCRIBE) hideEmailInput()
            binding.icon.visibility = View.GONE
        } else {
            // restore the switch when unsubscribing failed
            if (status.taskType == RequestStatus.TaskType.UNSUBSCRIBE) {
                binding.newsletterSwitch.isChecked = true
            }
            showErrorMessage()
            // The snackbar needs the fragment's view, so it is skipped when the view is already
            // gone.
            if (!ConnectionChecker.isConnected(context)) {
                view?.let { createNoInternetSnackbar(it) }
            }
        }
    }

    /**
     * Revalidates the field first, which also refreshes the submit icon, before hiding the
     * keyboard and the layout.
     */
    private fun hideEmailInput() {
        onEmailEntered()
        hideKeyboard(binding.emailInput)
        binding.emailLayout.visibility = View.GONE
    }

    /**
     * Sends the field text as it is, since validity is enforced only through the icon's enabled
     * state.
     */
    private fun submit() {
        showLoading()
        viewModel.subscribeToNewsletter(binding.emailInput.text.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view binding and the title are set only while an activity is attached, but the
        // status observer below is always registered.
        activity?.let {
            bindViews(
                viewModel, NewsletterBase.NewsletterViews(
                    binding.newsletterSwitch,
                    binding.emailLayout,
                    binding.emailInput,
                    binding.privacyPolicyText,
                    null
                )
            )

            binding.icon.setOnClickListener {
                submit()
            }

            updateSubmitButton()

            it.setActionBarTitle(Sydalio.getStringForView(it, R.string.newsletter_title_uc))
        }

        // Tied to viewLifecycleOwner, so events stop once the view is destroyed, and events with
        // null content are ignored.
        viewModel.statusLiveData.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { handleRequestStatus(it) }
        }

        setKeyboardVisibilityListener(
            this,
            this::refreshState,
            this::updateSubscriptionState)
    }

    override fun onPrivacyPolicyClicked() {
        settingsViewModel.showPrivacyPolicy()
    }

    /**
     * Turning the switch on records subscribed and opens the email field. Turning it off sends an
     * unsubscribe only when an email is stored, and otherwise just hides the field. The icon is
     * refreshed in every case.
     */
    override fun onSwitchClicked() {
        if (binding.newsletterSwitch.isChecked) {
            viewModel.setSubscribed(binding.newsletterSwitch.isChecked)
            showEmailInput()
        } else {
            if (!TextUtils.isEmpty(viewModel.getStoredEmail())) {
                showLoading()
                viewModel.unsubscribeFromNewsletter()
            } else {
                hideEmailInput()
            }
        }
        updateSubmitButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentNewsletterSettingsBinding.inflate(inflater)
        return binding.root
    }

    /**
     * Returns an id resource for this screen rather than a layout resource.
     */
    override fun getLayoutResId(): Int {
        return R.id.NewsletterSettingsFragment
    }

    override fun refreshState() {
        if (!keyboardVisible) {
            keyboardVisible = true
            onEmailEntered()
            hideErrorMessage()
        }
    }

    override fun updateSubscriptionState() {
        if (keyboardVisible) {
            keyboardVisible = false
            onEmailEntered()
            updateSubmitButton()
        }
    }

    /**
     * No error is shown while the input is empty or shorter than 5 characters, so a typed "a@b" is
     * not flagged yet. A text of 5 or more characters that isEmailValid rejects gets
     * newsletter_email_invalid, or null if no activity is attached. The non-short-circuit `or`
     * means isEmailValid is always evaluated.
     */
    override fun onEmailEntered() {
        val emailInput = binding.emailInput.text.toString()
        binding.emailLayout.error =
            if ((TextUtils.isEmpty(emailInput) || emailInput.length < 5) or
                isEmailValid(emailInput)
            ) {
                null
            } else {
                activity?.let {
                    Sydalio.getStringForView(it, R.string.newsletter_email_invalid)
                }
            }
        updateSubmitButton()
    }
}
