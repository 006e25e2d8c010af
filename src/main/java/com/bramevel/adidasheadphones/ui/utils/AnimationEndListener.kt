/*
 * Gives empty default bodies to all three Animation.AnimationListener callbacks, so implementers
 * override only the events they need, usually onAnimationEnd.
 */
package com.bramevel.adidasheadphones.ui.utils

import android.view.animation.Animation

/**
 * Interface that allows overriding just the animation end event
 */
interface AnimationEndListener : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation?) { }
    override fun onAnimationStart(animation: Animation?) { }
    override fun onAnimationRepeat(animation: Animation?) { }
}
