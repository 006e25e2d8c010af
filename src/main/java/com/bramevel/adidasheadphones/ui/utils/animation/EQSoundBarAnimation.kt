/*
 * Animates an EQSoundBar's integer value toward a target as the Animation's interpolated time runs
 * from 0 to 1.
 */
package com.bramevel.adidasheadphones.ui.utils.animation

import android.view.animation.Animation
import android.view.animation.Transformation
import com.bramevel.adidasheadphones.ui.views.EQSoundBar

/**
 * Moves the bar's value from its current value towards [to].
 */
class EQSoundBarAnimation(private val progressBar: EQSoundBar, private val to: Float) :
    Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // from is reread on every frame, so each step covers interpolatedTime of the remaining
        // gap: from 0 toward 100, t=0.5 gives 50, then t=0.6 gives 50+50*0.6=80; t=1 lands on to,
        // truncated by toInt.
        val from: Float = progressBar.value.toFloat()
        super.applyTransformation(interpolatedTime, t)
        val value: Float = from + (to - from) * interpolatedTime
        progressBar.value = value.toInt()
    }
}
