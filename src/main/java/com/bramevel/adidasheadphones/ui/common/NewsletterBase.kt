/*
 * Mixin contract for screens that offer a newsletter signup: an opt-in switch, an email field, and
 * a privacy-policy text with a tappable link. bindViews copies the view model's subscribed flag
 * and email into the views, then wires the switch, the field and the link to the abstract
 * callbacks the implementer supplies. Each keystroke flows from the TextWatcher through
 * onEmailChanged to onEmailEntered and is then written back to the view model, so the model keeps
 * the latest field text. isEmailValid and setupPrivacyPolicy are reusable defaults that work
 * without bindViews.
 */
package com.bramevel.adidasheadphones.ui.common

import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.sydalio.android.Sydalio
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.utils.EmailValidator

interface NewsletterBase {

    /**
     * Bundles the widgets bindViews needs. focusableTopView may be null.
     */
    data class NewsletterViews(
        val newsletterSwitch: SwitchCompat,
        val newsletterEmailLayout: TextInputLayout,
        val newsletterEmail: TextInputEditText,
        val privacyPolicyText: TextView,
        val focusableTopView: View?
    )

    /**
     * Called when user clicks on Newsletter switch
     */
    fun onSwitchClicked()

    fun onPrivacyPolicyClicked()

    /**
     * Called continuously while user enters e-mail address
     *
     * @param email Current string entered by the user
     */
    fun onEmailChanged(email: String?) {
        /**
         * Null text is ignored. Any non-null value, even an empty one, triggers onEmailEntered.
         */
        email?.let { onEmailEntered() }
    }

    /**
     * Called to validate the e-mail entered by the user
     *
     * @param email String to validate e-mail
     *
     * @return true if user-entered string is valid e-mail address, otherwise false
     */
    fun isEmailValid(email: String?): Boolean {
        // Null is rejected here, so EmailValidator is only handed a non-null string.
        return when (email) {
            null -> false
            else -> EmailValidator.isValid(email)
        }
    }

    fun onEmailEntered()

    fun refreshState()

    fun updateSubscriptionState()

    fun bindViews(newsletterViewModel: NewsletterViewModel, controlViews: NewsletterViews) {
        controlViews.newsletterSwitch.isChecked = newsletterViewModel.isSubscribed()

        // For a subscribed user the email layout is shown. Otherwise its visibility is left as it
        // was.
        if (controlViews.newsletterSwitch.isChecked) {
            controlViews.newsletterEmailLayout.visibility = View.VISIBLE
            Sydalio.setTextValue(controlViews.newsletterEmail, newsletterViewModel.getEmail())
        }

        // A click listener, unlike a checked-change listener, does not fire for the programmatic
        // isChecked assignment above.
        controlViews.newsletterSwitch.setOnClickListener { onSwitchClicked() }

        controlViews.newsletterEmail.addTextChangedListener(object : NewsletterTextWatcher {
            override fun onTextUpdated(sequence: CharSequence?) {
                val email = sequence?.toString()
                // onEmailChanged runs before the model is updated, so inside the callback the view
                // model still holds the previous email.
                onEmailChanged(email)
                newsletterViewModel.setEmail(email)
            }
        })

        setupPrivacyPolicy(controlViews.privacyPolicyText) { onPrivacyPolicyClicked() }
    }

    fun setupPrivacyPolicy(privacyPolicyText: TextView, privacyPolicyClickedListener: (() -> Unit)) {
        val context = privacyPolicyText.context
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        privacyPolicyText.movementMethod = LinkMovementMethod.getInstance()

        val partial1 = Sydalio.getStringForView(context, R.string.newsletter_privacy_policy_part1)
        val linkText = Sydalio.getStringForView(context.resources, R.string.newsletter_privacy_policy_link)
        // The two localized parts are joined into one text, and only the trailing link part
        // becomes clickable.
        val string = SpannableString(partial1 + linkText)

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                privacyPolicyClickedListener.invoke()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Replaces the default link color with black and keeps the underline, so the link
                // looks like plain underlined text.
                ds.color = context.resources.getColor(R.color.black, null)
                ds.isUnderlineText = true
            }
        }

        // The span runs from the end of part one to the end of the whole text. For example, a
        // 10-character first part and a 6-character link give a span from 10 to 16.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at its edges.
        string.setSpan(clickableSpan, partial1.length, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        Sydalio.setTextValue(privacyPolicyText, string)
    }

    /**
     * Narrows TextWatcher to a single callback: only onTextChanged is forwarded to onTextUpdated,
     * and the before and after hooks do nothing.
     */
    interface NewsletterTextWatcher : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {
            // Empty
        }

        override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
            // Empty
        }

        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
            onTextUpdated(sequence)
        }

        fun onTextUpdated(sequence: CharSequence?)
    }

    companion object {
        const val SIZE = 5
    }
}
