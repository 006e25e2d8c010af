/*
 * The home screen's switch between the headphone picture and the detailed solar view. Collapse
 * shrinks and dims the picture and the donut while the gain/drain figures and the net difference
 * fade in and the simplified label fades out; expand plays the same the other way. Each call builds
 * one AnimatorSet; the caller starts it.
 */
package com.bramevel.adidasheadphones.ui.home

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

object HeadphoneAnimations {
    private const val DURATION = 400L
    private const val COLLAPSED_SCALE = 0.6f

    private fun scale(view: View, to: Float) = listOf(
        ObjectAnimator.ofFloat(view, View.SCALE_X, to),
        ObjectAnimator.ofFloat(view, View.SCALE_Y, to)
    )

    private fun fade(to: Float, vararg views: View) = views.map { ObjectAnimator.ofFloat(it, View.ALPHA, to) }

    private fun build(
        collapse: Boolean, logo: View, topNetDifference: View, gain: View, divider: View, drain: View,
        simplifiedNetDifference: View, netDifferenceTitle: View, donut: View, netDifferenceValue: View
    ): AnimatorSet {
        val detail = if (collapse) 1f else 0f
        return AnimatorSet().apply {
            duration = DURATION
            playTogether(
                scale(logo, if (collapse) COLLAPSED_SCALE else 1f) + scale(donut, if (collapse) COLLAPSED_SCALE else 1f) +
                    fade(if (collapse) 0.3f else 1f, logo) +
                    fade(detail, topNetDifference, gain, divider, drain, netDifferenceTitle, netDifferenceValue) +
                    fade(1f - detail, simplifiedNetDifference)
            )
        }
    }

    fun createCollapseAnimator(
        logo: View, topNetDifference: View, gain: View, divider: View, drain: View,
        simplifiedNetDifference: View, netDifferenceTitle: View, donut: View, netDifferenceValue: View
    ): AnimatorSet = build(true, logo, topNetDifference, gain, divider, drain, simplifiedNetDifference, netDifferenceTitle, donut, netDifferenceValue)

    fun createExpandAnimator(
        logo: View, topNetDifference: View, gain: View, divider: View, drain: View,
        simplifiedNetDifference: View, netDifferenceTitle: View, donut: View, netDifferenceValue: View
    ): AnimatorSet = build(false, logo, topNetDifference, gain, divider, drain, simplifiedNetDifference, netDifferenceTitle, donut, netDifferenceValue)
}
