/*
 * Fades and slides the legend banner of a custom-actions pager in and out. showBanner animates
 * alpha from 0 to 1 while translationY moves from TRANSLATION_DP, converted to pixels, up to 0.
 * hideBanner runs the same pair of animations in reverse. Each call builds and starts a new 150 ms
 * AnimatorSet, and the object keeps no state between calls.
 */
package com.bramevel.adidasheadphones.utils.touchcontrols

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import androidx.compose.runtime.internal.StabilityInferred
import com.bramevel.adidasheadphones.databinding.FragmentCustomActionsPagerBinding
import com.bramevel.adidasheadphones.ui.utils.dpToPx

private const val ANIMATION_DURATION_MS = 150L

/**
 * Size in dp of the translation animation (on the Y axis) of the view.
 * The translation runs between [TRANSLATION_DP] dp and 0.
 */
private const val TRANSLATION_DP = 8

@StabilityInferred(parameters = 0)
object TouchControlsAnimator {

    /**
     * The animation always starts from alpha 0 and the full offset, so calling this while the
     * banner is visible snaps it back to hidden and replays the entrance.
     */
    fun showBanner(binding: FragmentCustomActionsPagerBinding) {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(binding.customActionLegendBanner, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(
                    binding.customActionLegendBanner,
                    "translationY",
                    dpToPx(binding.customActionLegendBanner, TRANSLATION_DP).toFloat(),
                    0f
                )
            )
            duration = ANIMATION_DURATION_MS
            start()
        }
    }

    fun hideBanner(binding: FragmentCustomActionsPagerBinding) {
        // Skips the animation when the banner is already fully transparent, so hiding a hidden
        // banner does not replay the slide down.
        if (binding.customActionLegendBanner.alpha > 0f) {
            AnimatorSet().apply {
                playTogether(
                    ObjectAnimator.ofFloat(binding.customActionLegendBanner, "alpha", 1f, 0f),
                    ObjectAnimator.ofFloat(
                        binding.customActionLegendBanner,
                        "translationY",
                        0f,
                        dpToPx(binding.customActionLegendBanner, TRANSLATION_DP).toFloat()
                    )
                )
                duration = ANIMATION_DURATION_MS
                start()
            }
        }
    }
}
