/*
 * Helpers that change a view's content, alpha or visibility with a fade. The content setters first
 * compare the new value with the current image or text and do nothing when they match. Otherwise
 * they drop alpha to 0, apply the new content and animate back to 1 through ViewPropertyAnimator.
 * fadeIn and fadeOut instead use the older Animation framework, whose fillAfter keeps the drawn
 * result without touching the view's alpha property, and they switch visibility from listener
 * callbacks.
 */
package com.bramevel.adidasheadphones.ui.utils.animation

import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView
import com.sydalio.android.Sydalio
import com.bramevel.adidasheadphones.ui.utils.AnimationEndListener

fun setImageWithFade(imageView: ImageView, drawable: Drawable?) {
    // A null drawable is ignored and the current image stays; passing the same Drawable object
    // again is also skipped, so no fade replays.
    if (drawable != null && drawable != imageView.drawable) {
        imageView.alpha = 0f
        imageView.setImageDrawable(drawable)
        imageView.animate()
            .alpha(1f)
            .start()
    }
}

fun setTextWithFade(textView: TextView, text: String) {
    if (text != textView.text) {
        textView.alpha = 0f
        Sydalio.setTextValue(textView, text)
        textView.animate()
            .alpha(1f)
            .start()
    }
}

fun setAlphaAnimated(view: View, alphaValue: Float) {
    if (view.alpha != alphaValue) {
        // Only configures the animation; ViewPropertyAnimator starts on its own at the next frame,
        // so no start() call is needed here.
        view.animate().alpha(alphaValue)
    }
}

fun setVisibilityAnimated(view: View, value: Int) {
    if (view.visibility != value) {
        when (value) {
            View.INVISIBLE, View.GONE -> {
                view.animate().alpha(0f)
                // Visibility changes at once while alpha is left heading to 0, so a later VISIBLE
                // call on the else branch animates it back to 1.
                view.visibility = value
            }
            else -> {
                view.visibility = value
                view.animate().alpha(1f)
            }
        }
    }
}

fun fadeIn(view: View, duration: Long = 500) {
    val fadeIn = AlphaAnimation(0f, 1f)
    fadeIn.duration = duration
    // fillAfter keeps the view drawn at the final opacity after the animation ends.
    fadeIn.fillAfter = true
    fadeIn.setAnimationListener(object : AnimationEndListener {
        override fun onAnimationStart(animation: Animation?) {
            view.visibility = View.VISIBLE
        }
    })
    view.startAnimation(fadeIn)
}

fun fadeOut(view: View, duration: Long = 500) {
    val fadeOut = AlphaAnimation(1f, 0f)
    fadeOut.duration = duration
    fadeOut.fillAfter = true
    fadeOut.setAnimationListener(object : AnimationEndListener {
        override fun onAnimationEnd(animation: Animation?) {
            view.visibility = View.INVISIBLE
        }
    })
    view.startAnimation(fadeOut)
}
