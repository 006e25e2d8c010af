/*
 * Draws a ring, a bolt shape and a label under the bolt, all reflecting the current
 * BatteryPreservationType. Colors, font and bolt style come from XML attributes read once in init,
 * and sizes come from dimension resources. Assigning preservationState remembers the old state and
 * redraws. animatePercentage then animates animatedPercentage from the old state's percentage to
 * the new one, and each frame redraws the ring arc and the filled part of the bolt. onDraw paints
 * the ring first, then the label, then the bolt on a translated canvas.
 */
package com.bramevel.uicomponents.batterypreservation

import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.bramevel.uicomponents.R

/**
 * UI Custom component meant for displaying battery preservation type mode
 * and it also confirms it with animation on the ring and text under it.
 */
class BatteryPreservationCircleView constructor(
    ctx: Context,
    attributeSet: AttributeSet? = null,
) : View(ctx, attributeSet) {
    companion object {
        const val ANIMATION_DURATION_MS = 400L
        /**
         * Canvas angles run clockwise from the positive x axis, so 90 degrees starts the arc at
         * the bottom of the circle.
         */
        const val START_ANGLE = 90.0f
        const val FULL_CIRCLE_DEGREES = 360
        const val MAX_PERCENTAGE = 100.0
        /**
         * Must match the name given to PropertyValuesHolder in animatePercentage and read back in
         * updatePercentage.
         */
        const val PERCENTAGE_PROPERTY = "percentage"
    }

    /**
     * White is the fallback for every color attribute left unset.
     */
    private val unsetColor: Int = Color.WHITE
    private var bgColor: Int = unsetColor
    private var textColor: Int = unsetColor
    private var textFontRes: Int = 0
    private var inactiveTextColor: Int = unsetColor
    private var gradientStartColor: Int = unsetColor
    private var gradientEndColor: Int = unsetColor
    private var roundedBolt: Boolean = true
    private var boltWithGlow: Boolean = true

    private val textSize = resources.getDimension(R.dimen.battery_preservation_text_size)
    /**
     * The circle's center y equals this radius, so the circle's top lies at the view's top edge.
     */
    private val circleRadius = resources.getDimension(R.dimen.battery_preservation_circle_diameter) / 2
    private val boltHeight = resources.getDimension(R.dimen.battery_preservation_bolt_height)
    private val boltWidth = resources.getDimension(R.dimen.battery_preservation_bolt_width)
    private val strokeWidth = resources.getDimension(R.dimen.battery_preservation_stroke_width)
    private val margin = resources.getDimension(R.dimen.default_margin)

    private var previousState = BatteryPreservationType.NONE
    /**
     * Every assignment overwrites previousState, even when the value is unchanged, so setting the
     * same state twice makes the next animation run from that state to itself. The redraw keeps
     * the old animatedPercentage: the label and colors change at once, while the arc and bolt fill
     * change only when animatePercentage runs.
     */
    var preservationState = BatteryPreservationType.NONE
        set(value) {
            previousState = field
            field = value
            this.invalidate()
        }

    /**
     * Must run before boltPath is initialized below, because that initializer reads roundedBolt;
     * property initializers and init blocks run in source order.
     */
    init {
        setupAttributes(attributeSet)
    }

    /**
     * The shape is chosen once at construction; roundedBolt is not read again after this.
     */
    private val boltPath: Path =
        if (roundedBolt) {
            getRoundedBoltPath()
        } else {
            getBoltPath()
        }

    /**
     * Truncated to a whole number each frame, for example an animated value of 37.8 becomes 37.
     */
    private var animatedPercentage = 0
    private fun updatePercentage(animator: ValueAnimator) {
        animatedPercentage = (animator.getAnimatedValue(PERCENTAGE_PROPERTY) as Float).toInt()
        invalidate()
    }

    private fun drawRing(canvas: Canvas?) {
        val paint = createStrokePaint()

        // Full background circle with its radius reduced by one stroke width, so the stroke stays
        // inside circleRadius; the arc is drawn over it.
        canvas?.drawCircle(
            width.toFloat() / 2,
            circleRadius,
            circleRadius - strokeWidth,
            paint,
        )

        // Bounding box of the same circle as the background ring, so the arc lies exactly on it;
        // rectTop simplifies to strokeWidth.
        val rectLeft = (width.toFloat() / 2) - (circleRadius - strokeWidth)
        val rectRight = (width.toFloat() / 2) + (circleRadius - strokeWidth)
        val rectTop = circleRadius - (circleRadius - strokeWidth)
        val rectBottom = circleRadius + (circleRadius - strokeWidth)
        val centerX = width.toFloat() / 2
        val centerY = circleRadius

        val colors = intArrayOf(gradientStartColor, gradientEndColor)
        // The sweep goes from the start color at 0 to the end color at the halfway point and holds
        // the end color for the rest of the turn; sweep positions start at the positive x axis,
        // not at START_ANGLE.
        val stops = floatArrayOf(0f, 0.5f)

        // The paint is reused from the background circle, so MAX replaces its color with a solid
        // end color instead of the gradient.
        if (preservationState != BatteryPreservationType.MAX) {
            paint.shader = SweepGradient(centerX, centerY, colors, stops)
        } else {
            paint.color = gradientEndColor
        }

        canvas?.drawArc(
            rectLeft,
            rectTop,
            rectRight,
            rectBottom,
            START_ANGLE,
            getCirclePercentageToFill(),
            false,
            paint,
        )
    }

    /**
     * For example, 75 gives 360 * 0.75 = 270 degrees of sweep.
     */
    private fun getCirclePercentageToFill(): Float =
        (FULL_CIRCLE_DEGREES * (animatedPercentage / MAX_PERCENTAGE)).toFloat()

    private fun createStrokePaint(): Paint {
        val strokePaint = Paint()
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = bgColor
        strokePaint.strokeWidth = strokeWidth
        return strokePaint
    }

    /**
     * The label is drawn before the translate. The translate comes before save, so it stays in
     * effect for the rest of this draw.
     */
    private fun drawBolt(canvas: Canvas?) {
        drawLabel(canvas)

        val centerX = (width.toFloat()) / 2
        // Places the bolt so that its vertical center sits one margin above the circle's center.
        val topY = circleRadius - boltHeight / 2 - margin
        canvas?.translate(centerX - boltWidth / 2, topY)
        canvas?.drawPath(
            boltPath,
            Paint().apply { color = bgColor },
        )
        canvas?.save()
        // The clip keeps only the lower part of the bolt: at animatedPercentage 25,
        // getBoltSizeToFill gives 0.75, so only the bottom quarter is repainted. The fill
        // therefore rises as the percentage grows.
        canvas?.clipRect(0.0f, boltHeight * getBoltSizeToFill(), boltWidth, boltHeight)

        // Fill color depends on the currentState of the level.
        when (preservationState) {
            // NONE repaints the clipped part in the background color, so no fill is visible.
            BatteryPreservationType.NONE ->
                canvas?.drawPath(
                    boltPath,
                    Paint().apply { color = bgColor },
                )

            BatteryPreservationType.STANDARD, BatteryPreservationType.MEDIUM ->
                canvas?.drawPath(
                    boltPath,
                    Paint().apply { color = textColor },
                )

            BatteryPreservationType.MAX -> {
                canvas?.drawPath(
                    boltPath,
                    Paint().apply { color = textColor },
                )
                if (boltWithGlow) {
                    // restore drops the fill clip but keeps the earlier translation, so the glow
                    // surrounds the whole bolt.
                    canvas?.restore()
                    drawGlow(canvas)
                }
            }
        }
    }

    /**
     * The path itself is transparent; only its shadow layer, with a radius of 30 in the glow
     * color, is visible.
     */
    private fun drawGlow(canvas: Canvas?) {
        canvas?.drawPath(
            boltPath,
            Paint().apply {
                color = Color.TRANSPARENT
                setShadowLayer(30.0f, 0.0f, 0.0f, resources.getColor(R.color.glow))
            },
        )
    }

    private fun getBoltSizeToFill(): Float = ((MAX_PERCENTAGE - animatedPercentage) / MAX_PERCENTAGE).toFloat()

    private fun drawLabel(canvas: Canvas?) {
        val textPaint = createTextPaint()
        val str = resources.getString(preservationState.stringRes)
        val bounds = Rect()
        val centerX = (width.toFloat()) / 2
        // Places the label baseline one margin below the bottom of the bolt, measured from the
        // circle's center.
        val labelY = circleRadius + boltHeight / 2 + margin
        textPaint.getTextBounds(str, 0, str.length, bounds)
        // Centers the text horizontally using its measured bounds.
        val labelX = centerX - bounds.width() / 2

        // Only NONE uses the inactive color; every other state keeps textColor.
        if (preservationState == BatteryPreservationType.NONE) {
            textPaint.color = inactiveTextColor
        }

        canvas?.drawText(str, labelX, labelY, textPaint)
    }

    private fun createTextPaint(): Paint {
        val textPaint = Paint()
        textPaint.textSize = textSize
        if (textFontRes != 0) textPaint.typeface = ResourcesCompat.getFont(context, textFontRes)
        textPaint.color = textColor
        return textPaint
    }

    /**
     * Every coordinate is given in dp and converted with dpToPx, so the shape scales with screen
     * density; each cubic segment rounds a corner between two straight edges.
     */
    private fun getRoundedBoltPath() =
        Path().apply {
            moveTo(dpToPx(52.34f), dpToPx(1.07f))
            cubicTo(dpToPx(53.65f), dpToPx(-0.62f), dpToPx(56.34f), dpToPx(0.63f), dpToPx(55.88f), dpToPx(2.72f))
            lineTo(dpToPx(45.6f), dpToPx(49.86f))
            cubicTo(dpToPx(45.33f), dpToPx(51.11f), dpToPx(46.28f), dpToPx(52.29f), dpToPx(47.56f), dpToPx(52.29f))
            lineTo(dpToPx(69.94f), dpToPx(52.29f))
            cubicTo(dpToPx(71.6f), dpToPx(52.29f), dpToPx(72.54f), dpToPx(54.19f), dpToPx(71.52f), dpToPx(55.51f))
            lineTo(dpToPx(19.66f), dpToPx(122.93f))
            cubicTo(dpToPx(18.35f), dpToPx(124.62f), dpToPx(15.66f), dpToPx(123.37f), dpToPx(16.12f), dpToPx(121.28f))
            lineTo(dpToPx(26.4f), dpToPx(74.14f))
            cubicTo(dpToPx(26.67f), dpToPx(72.89f), dpToPx(25.72f), dpToPx(71.71f), dpToPx(24.44f), dpToPx(71.71f))
            lineTo(dpToPx(2.06f), dpToPx(71.71f))
            cubicTo(dpToPx(0.4f), dpToPx(71.71f), dpToPx(-0.54f), dpToPx(69.81f), dpToPx(0.48f), dpToPx(68.49f))
            lineTo(dpToPx(52.34f), dpToPx(1.07f))
        }

    /**
     * For example, at a display density of 2.0, 10 dp becomes 20 px.
     */
    private fun dpToPx(dp: Float): Float =
        TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            resources.displayMetrics,
        )

    private fun getBoltPath() =
        Path().apply {
            moveTo(dpToPx(59.78f), dpToPx(0.00f))
            lineTo(dpToPx(47.07f), dpToPx(58.29f))
            lineTo(dpToPx(76.00f), dpToPx(58.29f))
            lineTo(dpToPx(16.22f), dpToPx(136.00f))
            lineTo(dpToPx(28.93f), dpToPx(77.71f))
            lineTo(dpToPx(0.00f), dpToPx(77.71f))
            lineTo(dpToPx(59.78f), dpToPx(0.00f))
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawRing(canvas)
        drawBolt(canvas)
    }

    /**
     * Call after assigning preservationState. The animation runs from previousState.percentage to
     * the current percentage, for example STANDARD to MAX goes from 25 to 100 over 400 ms. Each
     * call creates a new animator, and earlier animators are not cancelled.
     */
    fun animatePercentage() {
        val propertyHolder = PropertyValuesHolder.ofFloat(
            PERCENTAGE_PROPERTY,
            previousState.percentage,
            preservationState.percentage,
        )
        val animator = ValueAnimator()
        animator.setValues(propertyHolder)
        animator.duration = ANIMATION_DURATION_MS
        animator.addUpdateListener { this.updatePercentage(it) }
        animator.start()
    }

    private fun setupAttributes(attrs: AttributeSet?) {
        // Default style attribute and resource are both 0, so values come only from the
        // AttributeSet and the theme.
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.BatteryPreservationCircleView,
            0,
            0,
        )
        bgColor = typedArray.getColor(R.styleable.BatteryPreservationCircleView_bgColor, unsetColor)
        textColor = typedArray.getColor(R.styleable.BatteryPreservationCircleView_textColor, unsetColor)
        textFontRes = typedArray.getResourceId(R.styleable.BatteryPreservationCircleView_textFont, 0)
        inactiveTextColor =
            typedArray.getColor(R.styleable.BatteryPreservationCircleView_inactiveTextColor, unsetColor)
        gradientStartColor =
            typedArray.getColor(R.styleable.BatteryPreservationCircleView_gradientStartColor, unsetColor)
        gradientEndColor = typedArray.getColor(R.styleable.BatteryPreservationCircleView_gradientEndColor, unsetColor)
        // Both bolt options default to true when the attributes are absent.
        roundedBolt = typedArray.getBoolean(R.styleable.BatteryPreservationCircleView_roundedBolt, true)
        boltWithGlow = typedArray.getBoolean(R.styleable.BatteryPreservationCircleView_boltWithGlow, true)
        typedArray.recycle()
    }
}
