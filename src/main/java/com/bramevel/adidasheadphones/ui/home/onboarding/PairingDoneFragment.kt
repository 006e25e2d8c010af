/*
 * Confirmation screen shown after pairing. onCreateView inflates the binding. onViewCreated
 * animates the headline, paragraph and next button into view, and wires the button to navigate to
 * the optional guide screen.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.Navigation
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.databinding.PairingDoneBinding
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated

class PairingDoneFragment : BaseOnboardingFragment() {

    private lateinit var binding: PairingDoneBinding

    private fun onNextClicked(view: View) {
        Navigation.findNavController(view).navigate(
            R.id.action_pairingDoneFragment_to_optionalGuideFragment
        )
    }

    private fun fadeInViews() {
        setVisibilityAnimated(binding.firstText, View.VISIBLE)
        setVisibilityAnimated(binding.secondText, View.VISIBLE)
        setVisibilityAnimated(binding.thirdText, View.VISIBLE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fadeInViews()
        // The lambda ignores the clicked view and passes the root view from onViewCreated, which
        // findNavController walks up from to reach the navigation host.
        binding.thirdText.setOnClickListener { onNextClicked(view) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The lateinit binding is assigned here, so nothing may touch it before onCreateView runs.
        binding = PairingDoneBinding.inflate(inflater)
        return binding.root
    }

    override fun getDestinationId(): Int = R.id.pairingDoneFragment
}
