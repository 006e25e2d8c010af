/*
 * Runs the pairing-mode instruction screen. It fills the headline and two hint lines, then
 * observes the shared view model for the pairing-mode flag and the failure state. The flag picks
 * which hint line is emphasised by alpha. A failure replaces the spinner and hints with a retry
 * button, a failure message and a new headline. Retrying navigates to the searching screen.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.utils.events.Event
import com.bramevel.adidasheadphones.databinding.EnablePairingModeBinding
import com.bramevel.adidasheadphones.ui.utils.animation.setAlphaAnimated
import com.bramevel.adidasheadphones.ui.utils.animation.setTextWithFade
import com.bramevel.adidasheadphones.ui.utils.animation.setVisibilityAnimated

class EnablePairingModeFragment : BaseOnboardingFragment() {

    /**
     * Set in onCreateView, so every other method here must run after it; onViewCreated and the
     * observers it registers satisfy that.
     */
    private lateinit var binding: EnablePairingModeBinding

    /**
     * Emphasises one hint line by dimming the other. enabled=true gives L1 alpha 0.2 and L2 alpha
     * 1, and enabled=false gives the reverse. Nothing happens when the fragment has no context.
     */
    private fun updateHintAlpha(enabled: Boolean) {
        if (context != null) {
            setAlphaAnimated(if (enabled) binding.bodyText else binding.stepText, 0.2f)
            setAlphaAnimated(if (enabled) binding.stepText else binding.bodyText, 1f)
        }
    }

    /**
     * Called after setupTexts in onViewCreated, which also writes these same two lines.
     */
    private fun applyHintTexts() {
        Sydalio.setTextValue(binding.bodyText, viewModel.hintLine1Text())
        Sydalio.setTextValue(binding.stepText, viewModel.hintLine2Text())
    }

    /**
     * Load all texts here
     */
    private fun setupTexts() {
        setTextWithFade(binding.titleText, Sydalio.getStringForView(
            resources,
            R.string.enable_pairing_mode_headline_uc
        ))
        setTextWithFade(binding.bodyText, Sydalio.getStringForView(resources,
            R.string.enable_pairing_mode_hint_l1_rpt01))
        setTextWithFade(binding.stepText, Sydalio.getStringForView(resources,
            R.string.enable_pairing_mode_hint_l2_rpt01))
    }

    /**
     * Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed; the image
     * is set once from the view model, not observed.
     */
    private fun observeViewModel() {
        viewModel.pairingModeEnabled().observe(viewLifecycleOwner) { newEnabled -> onEnabledChanged(newEnabled) }
        viewModel.pairingFailed().observe(viewLifecycleOwner) { newFailed -> onFailureChanged(newFailed) }
        binding.pairingImage.setImageResource(viewModel.pairingImageResource())
    }

    /**
     * A null enabled() leaves the current alpha of both lines unchanged.
     */
    private fun onEnabledChanged(newEnabled: Event<Boolean>) {
        newEnabled.getContentIfNotHandled()?.let {
            updateHintAlpha(it)
        }
    }

    /**
     * Only failed()==true acts, and false or null does nothing. Nothing in this class makes the
     * hidden views visible again, so the failure layout stays until the screen is left.
     */
    private fun onFailureChanged(newFailed: Event<Boolean>) {
        if (newFailed.getContentIfNotHandled() == true) {
            setVisibilityAnimated(binding.progressBar, View.GONE)
            setVisibilityAnimated(binding.bodyText, View.GONE)
            setVisibilityAnimated(binding.stepText, View.GONE)
            setVisibilityAnimated(binding.actionButton, View.VISIBLE)
            setVisibilityAnimated(binding.statusText, View.VISIBLE)

            setTextWithFade(
                binding.titleText, Sydalio.getStringForView(resources, R.string.enable_pairing_mode_unable_to_pair_uc)
            )
        }
    }

    /**
     * Hook click event for button
     */
    private fun setupTryAgainClick() {
        binding.actionButton.setOnClickListener { this.onTryAgainClicked(it) }
    }

    /**
     * Retrying leaves this screen for the searching screen rather than restarting pairing here.
     */
    private fun onTryAgainClicked(view: View) {
        navigateToDestination(R.id.action_enablePairingModeFragment_to_searchingFragment)
    }

    override fun getDestinationId(): Int {
        return R.id.enablePairingModeFragment
    }

    /**
     * Texts and the click handler are set before the observers, whose emissions then adjust alpha
     * or switch to the failure layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupTexts()
        setupTryAgainClick()
        applyHintTexts()
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EnablePairingModeBinding.inflate(inflater)
        return binding.root
    }
}
