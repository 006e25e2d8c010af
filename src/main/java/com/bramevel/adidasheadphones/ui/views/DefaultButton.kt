/*
 * Button whose background tint, text color and elevation animate between a default, a pressed and
 * a disabled look. The init block builds three AnimatorSets, each running a background-color, a
 * text-color and a translationZ animator together. It hands them to a StateListAnimator, which
 * plays one of them whenever the drawable state changes. All animators share one duration read
 * from resources and one easing curve, and every color is resolved once, at construction.
 */
package com.bramevel.adidasheadphones.ui.views

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.animation.PathInterpolator
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.bramevel.adidasheadphones.R
import kotlin.jvm.JvmOverloads

/**
 * Default button with animated default, pressed and disabled states
 */
class DefaultButton @JvmOverloads constructor(
    ctx: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatButton(ctx, set, defStyleAttr) {

    /**
     * Filled by getCachedView and emptied only by clearViewCache.
     */
    var viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Cubic Bézier easing with control points (0.4, 0) and (0.2, 1), shared by every animator
     * below.
     */
    private val interpolator: PathInterpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

    private val animationDuration: Long =
        resources.getInteger(R.integer.ease_animation_duration).toLong()

    /**
     * One dp converted to pixels for this display, for example 2.0 at density 2; used as the
     * raised translationZ of the default state.
     */
    private val oneDp = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics
    )

    private val selectorGreyColor = ContextCompat.getColor(context, R.color.greySelector)
    private val blackColor = ContextCompat.getColor(context, R.color.black)
    private val whiteColor = ContextCompat.getColor(context, R.color.white)
    private val darkGreyColor = ContextCompat.getColor(context, R.color.greyDark)

    private val tintUpdateListener =
        AnimatorUpdateListener { animator: ValueAnimator -> updateBackgroundTint(animator) }

    private val translationZUpdateListener =
        AnimatorUpdateListener { animator: ValueAnimator -> updateTranslationZ(animator) }

    private fun updateBackgroundTint(animator: ValueAnimator) {
        // Builds a single-color tint list on each frame, so every state shows the same in-between
        // color while the animation runs.
        backgroundTintList = ColorStateList.valueOf(animator.animatedValue as Int)
    }

    private fun createColorAnimator(
        colorFrom: Int,
        colorTo: Int,
        listener: AnimatorUpdateListener
    ): ValueAnimator {
        val colorAnimation = ValueAnimator.ofInt(colorFrom, colorTo)
        colorAnimation.duration = animationDuration
        colorAnimation.interpolator = interpolator
        // ArgbEvaluator blends each color channel separately; interpolating the packed int
        // directly would pass through unrelated colors.
        colorAnimation.setEvaluator(ArgbEvaluator())
        colorAnimation.addUpdateListener(listener)
        return colorAnimation
    }

    private fun createTextColorAnimator(
        colorFrom: Int,
        colorTo: Int,
        property: String
    ): ObjectAnimator {
        // ObjectAnimator finds the setter from the property name, so textColor drives
        // setTextColor(int) on this button, and ofArgb blends the values as colors.
        val animator = ObjectAnimator.ofArgb(this, property, *intArrayOf(colorFrom, colorTo))
        animator.duration = animationDuration
        animator.interpolator = interpolator
        return animator
    }

    private fun createFloatAnimator(
        colorFrom: Float,
        colorTo: Float,
        listener: AnimatorUpdateListener
    ): ValueAnimator {
        val floatValueAnimator = ValueAnimator.ofFloat(*floatArrayOf(colorFrom, colorTo))
        floatValueAnimator.duration = animationDuration
        floatValueAnimator.interpolator = interpolator
        floatValueAnimator.addUpdateListener(listener)
        return floatValueAnimator
    }

    private fun updateTranslationZ(animator: ValueAnimator) {
        translationZ = (animator.animatedValue as Float)
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    fun getCachedView(id: Int): View? {
        // Misses are not cached, so an absent id is looked up again on each call.
        return viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
    }

    init {
        val defaultTranslationUpAnimator = createFloatAnimator(
            colorFrom = 0f,
            colorTo = oneDp,
            listener = translationZUpdateListener
        )
        val defaultTranslationDownAnimator = createFloatAnimator(
            colorFrom = oneDp,
            colorTo = 0f,
            listener = translationZUpdateListener
        )
        // Holds the same values as defaultTranslationDownAnimator, but each AnimatorSet is given
        // its own animator instances.
        val disabledTranslationDownAnimator = createFloatAnimator(
            colorFrom = oneDp,
            colorTo = 0f,
            listener = translationZUpdateListener
        )

        // Every animator starts from a fixed color rather than the view's current one, so each
        // transition begins at its from value.
        val defaultTextColor = createTextColorAnimator(
            colorFrom = selectorGreyColor, colorTo = whiteColor, property = "textColor"
        )
        // From and to are both white, so pressing holds the text white for the whole animation.
        val pressedTextColor = createTextColorAnimator(
            colorFrom = whiteColor,
            colorTo = whiteColor,
            property = "textColor"
        )
        val disabledTextColor = createTextColorAnimator(
            colorFrom = whiteColor,
            colorTo = darkGreyColor,
            property = "textColor"
        )

        val defaultBgColor = createColorAnimator(
            colorFrom = selectorGreyColor,
            colorTo = blackColor,
            listener = tintUpdateListener
        )
        val pressedBgColor = createColorAnimator(
            colorFrom = blackColor,
            colorTo = selectorGreyColor,
            listener = tintUpdateListener
        )
        val disabledBgColor = createColorAnimator(
            colorFrom = blackColor,
            colorTo = selectorGreyColor,
            listener = tintUpdateListener
        )

        // with() makes the three animators of each set start together.
        val defaultState = AnimatorSet().apply {
            play(defaultBgColor)
                .with(defaultTextColor)
                .with(defaultTranslationUpAnimator)
        }
        val pressedState = AnimatorSet().apply {
            play(pressedBgColor)
                .with(pressedTextColor)
                .with(defaultTranslationDownAnimator)
        }
        val disabledState = AnimatorSet().apply {
            play(disabledBgColor)
                .with(disabledTextColor)
                .with(disabledTranslationDownAnimator)
        }

        // StateListAnimator plays the first spec, in the order added, that matches the current
        // state, so pressed wins over disabled; the 0 spec is added last, matches any state and
        // serves as the default.
        stateListAnimator = StateListAnimator().apply {
            addState(intArrayOf(android.R.attr.state_pressed), pressedState)
            addState(intArrayOf(-android.R.attr.state_enabled), disabledState)
            addState(intArrayOf(0), defaultState)
        }
    }
}
