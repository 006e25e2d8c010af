/*
 * A single pager page that only inflates the charging layout, with attachToRoot false so the
 * fragment framework attaches it.
 */
package com.bramevel.adidasheadphones.ui.settings.powerfoyle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bramevel.adidasheadphones.R

class ChargingFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_power_foyle_charging, container, false)
}
