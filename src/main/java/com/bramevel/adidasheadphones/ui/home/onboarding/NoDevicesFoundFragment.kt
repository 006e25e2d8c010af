/*
 * Screen shown when a search finds no devices. onCreateView inflates the binding, then
 * onViewCreated wires a web link button, shows a help text only while location is off, and makes
 * the detail text a retry that navigates back to the searching screen. The location check runs
 * only when the view is created, so switching location on or off while the screen stays open does
 * not update the help text.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.NoDevicesFoundBinding
import com.bramevel.adidasheadphones.ui.utils.underlineText

class NoDevicesFoundFragment : BaseOnboardingFragment() {

    private lateinit var binding: NoDevicesFoundBinding
    private val websiteUrl = "http://www.brand.example"

    private fun onWebsiteClicked(view: View) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl))
        startActivity(intent)
    }

    private fun updateLocationWarning() {
        val locationManager =
            (context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // isLocationEnabled needs API 28. Older versions fall back to checking whether the GPS
        // provider alone is enabled.
        val isLocationOn = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            locationManager.isLocationEnabled
        } else {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        // INVISIBLE rather than GONE keeps the help text's space, so the layout does not shift.
        binding.helpText.visibility = if (isLocationOn) View.INVISIBLE else View.VISIBLE
    }

    private fun setupRetryButton() {
        binding.detailText.setOnClickListener {
            onRetryClicked(it)
        }
    }

    private fun onRetryClicked(view: View) {
        navigateToDestination(R.id.action_noDevicesFoundFragment_to_searchingFragment)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        underlineText(binding.actionText)
        binding.actionText.setOnClickListener { onWebsiteClicked(it) }
        updateLocationWarning()
        setupRetryButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = NoDevicesFoundBinding.inflate(inflater)
        return binding.root
    }

    override fun getDestinationId(): Int = R.id.noDevicesFoundFragment
}
