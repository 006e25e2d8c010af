/*
 * One band of the EQ screens: a vertical bar of ten boxes whose value runs from 0 to 100. A
 * vertical drag sets the value in whole boxes (steps of ten, 50 is the middle); the EQ screens
 * label it -5..+5. Setting value (as the bar animation does) redraws and reports the change too.
 * The listener hears the start of a drag, every value change and the end of the drag, when the
 * screens send the levels to the headset. A disabled bar takes no touches.
 */
package com.bramevel.adidasheadphones.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class EQSoundBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    interface OnBoxedPointsChangeListener {
        fun onStartTrackingTouch(bar: EQSoundBar)
        fun onBoxedPointsChanged(soundBar: EQSoundBar, value: Int)
        fun onStopTrackingTouch(bar: EQSoundBar)
    }

    private var listener: OnBoxedPointsChangeListener? = null
    private val filledPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }

    var value: Int = MAX_VALUE / 2
        set(newValue) {
            val clamped = newValue.coerceIn(0, MAX_VALUE)
            if (clamped != field) {
                field = clamped
                invalidate()
                listener?.onBoxedPointsChanged(this, clamped)
            }
        }

    fun setOnBoxedPointsChangeListener(listener: OnBoxedPointsChangeListener?) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize((DEFAULT_WIDTH_DP * density).toInt(), widthMeasureSpec),
            resolveSize((DEFAULT_HEIGHT_DP * density).toInt(), heightMeasureSpec),
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val boxHeight = height.toFloat() / BOXES
        val gap = boxHeight * 0.15f
        val filledBoxes = value / STEP
        for (box in 0 until BOXES) {
            // Box 0 is the lowest one.
            val bottom = height - box * boxHeight
            canvas.drawRect(0f, bottom - boxHeight + gap, width.toFloat(), bottom, if (box < filledBoxes) filledPaint else emptyPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStartTrackingTouch(this)
                value = valueAt(event.y)
            }
            MotionEvent.ACTION_MOVE -> value = valueAt(event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                value = valueAt(event.y)
                listener?.onStopTrackingTouch(this)
            }
        }
        return true
    }

    /** The value of the box under y, in whole boxes: the top edge gives 100, the bottom 0. */
    private fun valueAt(y: Float): Int {
        if (height == 0) return value
        val fromBottom = (height - y).coerceIn(0f, height.toFloat())
        val boxes = Math.round(fromBottom / height * BOXES)
        return boxes * STEP
    }

    private companion object {
        const val MAX_VALUE = 100
        const val BOXES = 10
        const val STEP = MAX_VALUE / BOXES
        const val DEFAULT_WIDTH_DP = 40
        const val DEFAULT_HEIGHT_DP = 200
    }
}
