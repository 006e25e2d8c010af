/*
 * Asks for background location permission during onboarding and always finishes by navigating to
 * home. On API 29 the first button press shows the runtime dialog once, with a preferences flag
 * recording the request. Every other press opens app settings and sets permissionRequested, so
 * onResume can check the result when the user comes back. Refusal paths disable future prompts
 * through the preferences: pressing back, denying with no rationale left, or returning from
 * settings without the grant.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.RequestBackgroundPermissionBinding
import com.bramevel.adidasheadphones.ui.utils.AppUtils
import com.bramevel.adidasheadphones.ui.utils.navigateSafely

class RequestBackgroundPermissionFragment : BaseOnboardingFragment() {

    private lateinit var binding: RequestBackgroundPermissionBinding
    /**
     * Set only when settings are opened, so onResume can tell a return from settings apart from
     * the screen's first display.
     */
    private var permissionRequested = false

    /**
     * Registered while the fragment is constructed, as the Activity Result API requires
     * registration before the fragment starts.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { handleRequestResult(it) }

    private fun navigateToHome() {
        navigateSafely(
            RequestBackgroundPermissionFragmentDirections.actionRequestBackgroundPermissionFragmentToHomeFragment()
        )
    }

    private fun handleRequestResult(granted: Boolean) {
        // After a denial, a false rationale means the system will not show the dialog again, so
        // the prompt is turned off. Either way the user moves on to home.
        if (!granted && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            Log.d("RequestBackgroundPermissionFragment", "Never ask again chosen")
            viewModel.commonPreferences.setBackgroundPermissionNeverAsk()
        }
        navigateToHome()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // backgroundPermissionOptionLabel exists only from API 30. It holds the system's own name
        // for the always-allow option and is inserted into the help text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.packageManager
                ?.backgroundPermissionOptionLabel
                ?.let { label ->
                    Sydalio.setTextValue(
                        binding.permissionNote,
                        Sydalio.getFormattedStringForView(
                            this,
                            R.string.location_background_permission_paragraph_help,
                            label
                        )
                    )
                }
        }

        binding.requestButton.setOnClickListener {
            // The in-app dialog is tried only on API 29 and only once per install state. Every
            // later press, and every other API level, sends the user to app settings.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q &&
                !viewModel.commonPreferences.isBackgroundPermissionFirstAsk()
            ) {
                viewModel.commonPreferences.setBackgroundPermissionFirstAsk()
                permissionLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                permissionRequested = true
                AppUtils.openAppSettings(requireActivity())
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back counts as a refusal: the prompt is disabled and the user goes to home instead of
        // the previous screen.
        requireActivity().onBackPressedDispatcher.addCallback(
            this, // the view does not exist yet in onCreateView
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    Log.d("RequestBackgroundPermissionFragment", "User pressed back. Never ask again")
                    viewModel.commonPreferences.setBackgroundPermissionNeverAsk()
                    navigateToHome()
                }
            }
        )
        binding = RequestBackgroundPermissionBinding.inflate(inflater)
        return binding.root
    }

    override fun getDestinationId(): Int = R.id.requestBackgroundPermissionFragment

    override fun onResume() {
        super.onResume()

        // Below API 29 there is no separate background permission, so the screen goes straight to
        // home.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (AppUtils.hasBackgroundLocationPermission(requireContext())) {
                Log.d("RequestBackgroundPermissionFragment", "Permission granted!")
            } else {
                // On first display, before any settings visit, the screen stays open and waits for
                // the button.
                if (!permissionRequested) {
                    return
                }
                Log.d("RequestBackgroundPermissionFragment", "Permission already requested. We won't ask again")
                viewModel.commonPreferences.setBackgroundPermissionNeverAsk()
            }
        }
        navigateToHome()
    }
}
