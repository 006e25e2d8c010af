/*
 * Slide-to-confirm control: the user drags an arrow to the right while a checkmark moves left by
 * the same amount. Once the arrow's center reaches the midpoint between the two centers, both
 * images snap to the middle and the arrow becomes an endlessly spinning image. Start positions are
 * captured after the first layout, and all later offsets are measured from them. A press first
 * reaches onInterceptTouchEvent, which records the start X; the arrow's own listener then marks
 * the drag as started, and later moves are taken by the parent and handled in onTouchEvent.
 * Releasing early animates both images back and reports a cancel, while reset() also undoes a
 * completed slide.
 */
package com.bramevel.adidasheadphones.ui.views

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import com.bramevel.adidasheadphones.R
import com.bramevel.adidasheadphones.ui.utils.getCenterX

class CircleSliderView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs),
    ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Minimum rightward travel in pixels before the arrow follows the finger, so small jitters
     * after the press are ignored.
     */
    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private val resetDuration: Long = 200L
    private val spinDuration: Long = 500L

    private var touchStartX: Float = 0f
    private var arrowStartX: Float = 0f
    private var checkmarkStartX: Float = 0f
    /**
     * Shared X that both images jump to on completion, halfway between their left edges.
     */
    private var completionX: Float = 0f
    /**
     * Arrow center X that triggers completion, halfway between the two images' centers.
     */
    private var completionThreshold: Float = 0f

    /**
     * -1 means no pointer is tracked; only the first pointer of the gesture is ever followed.
     */
    private var activePointerId: Int = -1

    private lateinit var arrowView: ImageView
    private var checkmarkView: ImageView
    private lateinit var rotationAnimator: ObjectAnimator

    var onSlideListener: OnSlideListener? = null

    private var completed: Boolean = false
    /**
     * Set to true only by the arrow's touch listener, so moves count only when the press landed on
     * the arrow.
     */
    private var dragging: Boolean = false
    /**
     * When false, both touch handlers return false and the slider ignores input.
     */
    var touchable: Boolean = true

    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.control_circle_slider, this, true)
        checkmarkView = findViewById(R.id.checkmark)
        setupArrow()
    }

    private fun captureStartPositions() {
        arrowStartX = arrowView.x
        checkmarkStartX = checkmarkView.x
        // Example: arrow at 20 and checkmark at 220 give completionX 120, the meeting point, since
        // each image moves the same distance toward the other.
        completionX = arrowStartX + (checkmarkStartX - arrowStartX) / 2
        val arrowCenterX = getCenterX(arrowView)
        completionThreshold = arrowCenterX +
                (getCenterX(checkmarkView) - arrowCenterX) / 2
    }

    private fun findActivePointerIndex(event: MotionEvent): Int {
        return event.findPointerIndex(activePointerId)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupArrow() {
        arrowView = findViewById(R.id.arrow)
        // Start positions are unknown until the arrow has been laid out, so they are read in
        // onGlobalLayout.
        arrowView.viewTreeObserver.addOnGlobalLayoutListener(this)
        arrowView.setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                when (event?.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        // The parent's onInterceptTouchEvent sees this ACTION_DOWN first and
                        // clears dragging, so this line decides whether the following moves drag
                        // the slider.
                        dragging = true
                        onSlideListener?.onSlideStart()
                        return true
                    }
                }
                return false
            }
        })
        // One full turn every spinDuration, repeated until reset() cancels it.
        rotationAnimator = ObjectAnimator.ofFloat(arrowView, ROTATION, 0f, 360f)
            .apply {
                duration = spinDuration
                repeatCount = ObjectAnimator.INFINITE
            }
    }

    private fun moveSlider(x: Float) {
        val deltaVal = x - touchStartX
        // Only rightward drags past the slop move the images; a leftward drag leaves them where
        // they are.
        if (deltaVal > touchSlop) {
            // The check uses the arrow's position after this move, so completion fires on the
            // move that carries the center across; example: centers at 50 and 250 give a
            // threshold of 150.
            arrowView.x = (arrowStartX + deltaVal)
            checkmarkView.x = (checkmarkStartX - deltaVal)
            if (getCenterX(arrowView) >= completionThreshold) {
                completeSlide()
            }
        }
    }

    private fun completeSlide() {
        onSlideListener?.onSlideComplete()
        completed = true
        arrowView.x = completionX
        arrowView.setImageResource(R.drawable.spinner_light)
        checkmarkView.x = completionX
        rotationAnimator.start()
    }

    private fun handleActionDown(event: MotionEvent): Boolean {
        dragging = false
        activePointerId = event.getPointerId(0)
        val pointerIndex = findActivePointerIndex(event)
        // Returning false lets the down event continue to the arrow, so its listener can start the
        // drag.
        if (pointerIndex < 0) return false
        val x = event.getX(pointerIndex)
        touchStartX = x
        return false
    }

    private fun handleActionMove(event: MotionEvent): Boolean {
        if (dragging) {
            if (activePointerId == -1) {
                return false
            }
            val pointerIndex = findActivePointerIndex(event)
            if (pointerIndex < 0) {
                return false
            }
            val x = event.getX(pointerIndex)
            moveSlider(x)
        }
        return true
    }

    private fun handleActionUp() {
        dragging = false
        if (!completed) {
            animateReset()
            onSlideListener?.onSlideCancel()
        }
    }

    private fun animateReset() {
        arrowView.setImageResource(R.drawable.ic_arrow_right_light)
        // Both animations run from wherever the images are now back to the captured start X.
        ObjectAnimator.ofFloat(arrowView, View.X, arrowStartX).apply {
            duration = resetDuration
            start()
        }
        ObjectAnimator.ofFloat(checkmarkView, View.X, checkmarkStartX).apply {
            duration = resetDuration
            start()
        }
    }

    fun reset() {
        animateReset()
        completed = false
        dragging = false
        arrowView.rotation = 0f
        rotationAnimator.cancel()
        onSlideListener?.onSlideCancel()
    }

    override fun onGlobalLayout() {
        captureStartPositions()
        // Removed so later layouts cannot overwrite the start positions while the images are
        // displaced.
        arrowView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Sets the arrow image; the positions were just read, so the animation ends where it
        // begins.
        animateReset()
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        val action = event?.actionMasked
        if (completed || !touchable) {
            return false
        } else if (event != null && action == MotionEvent.ACTION_DOWN) {
            return handleActionDown(event)
        } else if (action == MotionEvent.ACTION_MOVE && event != null) {
            // The move is applied and true is returned, so the rest of the gesture goes to
            // onTouchEvent instead of to the arrow.
            handleActionMove(event)
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            handleActionUp()
        }
        return true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val action = event?.actionMasked

        if (completed || !touchable) {
            // A completed slide ignores touches until reset() clears completed.
            return false
        } else {
            event?.let {
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        activePointerId = event.getPointerId(0)
                    }
                    MotionEvent.ACTION_MOVE -> {
                        handleActionMove(event)
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        handleActionUp()
                    }
                }
            }
        }
        return true
    }

    interface OnSlideListener {
        fun onSlideStart()
        fun onSlideComplete()
        fun onSlideCancel()
    }
}
