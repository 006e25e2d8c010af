/*
 * Makes a text span whose tap asks the welcome fragment to navigate to the quality program
 * onboarding destination.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.utils.ClickableContextSpan

/**
 * A null activity makes the cast throw, so create this only while attached.
 */
class QualityProgramLinkSpan(private val fragment: WelcomeFragment, activity: FragmentActivity?) : ClickableContextSpan(activity as Context) {

    override fun onClick(widget: View) {
        fragment.navigateToDestination(R.id.action_welcomeFragment_to_QualityProgramOnboardingFragment)
    }
}
