/*
 * Base for the firmware update screens: it gives them one OtaUpdateViewModel shared through the
 * hosting activity and sets the software update title once the view exists.
 */
package com.bramevel.adidasheadphones.ui.settings.ota

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.activityViewModels
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.common.BaseSettingsFragment
import com.bramevel.adidasheadphones.ui.settings.ota.viewmodels.OtaUpdateViewModel
import com.bramevel.adidasheadphones.utils.setActionBarTitle

abstract class UpdateBaseFragment : BaseSettingsFragment() {

    /**
     * Scoped to the activity, so every update fragment in it reads and writes the same view model
     * instance.
     */
    private val viewModelDelegate by activityViewModels<OtaUpdateViewModel>()
    protected val sharedViewModel get() = viewModelDelegate

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title = Sydalio.getStringForView(resources, R.string.software_update_title_uc)
        requireActivity().setActionBarTitle(title)
    }

    /**
     * Assumes the host activity is an AppCompatActivity; subclasses may override this to change
     * back behaviour.
     */
    open fun goBack() {
        (activity as AppCompatActivity).onBackPressed()
    }
}
