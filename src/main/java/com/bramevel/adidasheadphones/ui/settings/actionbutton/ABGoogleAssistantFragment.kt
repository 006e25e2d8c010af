/*
 * Shows the Google Assistant page of the action button settings. It inflates its own layout. Once
 * the view exists, it shows the action bar with a title looked up through Sydalio, then records
 * in CommonPreferences that this page has been shown.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.model.CommonPreferences
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.utils.setActionBarTitle
import com.bramevel.adidasheadphones.utils.setActionBarVisible

class ABGoogleAssistantFragment : BaseSettingsFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The action bar is touched only when the fragment is attached to an activity; otherwise
        // the title step is skipped.
        activity?.let { activity ->
            setActionBarVisible(true)
            activity.setActionBarTitle(Sydalio.getStringForView(
                    resources,
                    R.string.appwide_google_assistant_uc
                ))
        }
        // Runs every time the view is created, including after a configuration change, and is
        // skipped when the fragment has no context.
        context?.let { CommonPreferences(it).setGaAlreadyShown() }
    }

    override fun getLayoutResId() = com.bramevel.adidasheadphones.R.id.ABGoogleAssistantFragment

    /**
     * Inflated without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ab_google_assistant, container, false)
    }
}
