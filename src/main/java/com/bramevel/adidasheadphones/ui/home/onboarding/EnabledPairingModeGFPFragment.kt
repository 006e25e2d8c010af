/*
 * Subclass of the pairing-mode screen that keeps the parent's layout and binding, and dims both
 * instruction texts to 0.2 alpha once the view exists. It also reports its own navigation
 * destination.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

import android.os.Bundle
import android.view.View
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.utils.animation.setAlphaAnimated

class EnabledPairingModeGFPFragment : EnablePairingModeGFPFragment() {

    private fun fadeInTexts() {
        with(binding) {
            setAlphaAnimated(sixthText, 0.2f)
            setAlphaAnimated(seventhText, 0.2f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super.onViewCreated, so any setup the parent does on these views happens
        // first.
        fadeInTexts()
    }

    override fun getDestinationId(): Int = R.id.enabledPairingModeGFPFragment

}
