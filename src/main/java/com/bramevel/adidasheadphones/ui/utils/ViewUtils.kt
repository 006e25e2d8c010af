/*
 * Provides top-level Android view helpers for keyboard detection and control, touch hit-testing,
 * dp conversion and three snackbar builders. The keyboard listener works out visibility from the
 * window's visible frame on every global layout pass. All three snackbar builders follow the same
 * order: each starts from Snackbar.s0, sets colors and layout, then looks up the message and
 * action TextViews by ID to apply a font, TEXT_SIZE and MAX_LINES. Each then calls f0() and
 * returns the snackbar. showHtmlSnackbar assembles its markup from the tag constants, and
 * showImageSnackbar pads its action with ImagePadding values passed through dpToPx.
 */
package com.bramevel.adidasheadphones.ui.utils

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.sydalio.android.Sydalio
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.bramevel.adidasheadphones.R

const val DELAY_MILLIS = 500L

/**
 * showHtmlSnackbar joins these tags into the markup it gives Html.fromHtml, bolding the header and
 * separating it from the description with two line breaks.
 */
const val BOLD_OPEN_TAG = "<b>"
const val BOLD_CLOSE_TAG = "</b>"
const val LINE_BREAK_TAG = "<br>"

/**
 * The TextView textSize setter reads this value in scaled pixels; it is used for both snackbar
 * message and action text.
 */
const val TEXT_SIZE = 14f

/**
 * Caps snackbar message text at ten lines, so long descriptions can wrap that far.
 */
const val MAX_LINES = 10

/**
 * The bitwise or adds the underline flag and keeps any paint flags that were already set.
 */
fun underlineText(textView: TextView) {
    textView.paintFlags = textView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
}

/**
 * Sets a listener for the virtual keyboard showing or hiding.
 */
fun setKeyboardVisibilityListener(
    fragment: Fragment,
    onKeyboardShownListener: () -> Unit,
    onKeyboardHiddenListener: () -> Unit,
) {
    val parentView = fragment.view
    // If parentView is null, no listener is registered and neither callback ever runs. The
    // listener is added but never removed here, so it runs on every layout pass and may report the
    // same state many times.
    parentView?.viewTreeObserver?.addOnGlobalLayoutListener {
        // Calculates whether the keyboard is visible or hidden and notifies the listeners accordingly.
        if (!fragment.isAdded) return@addOnGlobalLayoutListener
        val rect = Rect()
        parentView.getWindowVisibleDisplayFrame(rect)
        val screenHeight = parentView.rootView.height

        // The space below the visible frame counts as keyboard height. Example: root height 2000
        // with visible bottom 1400 gives 600, which is above 400 (20%), so the keyboard counts as
        // shown. A visible bottom of 1900 gives 100, so it counts as hidden.
        val keypadHeight = screenHeight - rect.bottom

        if (keypadHeight > screenHeight * 0.20) {
            onKeyboardShownListener.invoke()
        } else {
            onKeyboardHiddenListener.invoke()
        }
    }
}

/**
 * Shows the keyboard for the given view.
 */
fun showKeyboard(view: View) {
    val inputMethodManager =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(view, 0)
}

/**
 * Hides the keyboard.
 */
fun hideKeyboard(view: View) {
    val inputMethodManager =
        view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Returns the color present in colors.xml, from the context.
 */
fun getColorById(context: Context, id: Int) = context.resources.getColor(id, null)

/**
 * Checks whether the motion event (touch) is inside the view;
 */
fun isTouchInsideView(event: MotionEvent, view: View): Boolean {
    // A view with zero width or height, for example one not yet laid out, never contains a touch.
    if (view.width == 0 || view.height == 0) return false
    val viewCoordinatesArray = IntArray(2)
    view.getLocationOnScreen(viewCoordinatesArray)
    // Both the view bounds and rawX/rawY are in screen coordinates. The end bounds are inclusive,
    // hence the minus one: a view at x 100 with width 50 accepts raw x from 100 to 149.
    val xEnd: Int = viewCoordinatesArray[0] + view.width - 1
    val yEnd: Int = viewCoordinatesArray[1] + view.height - 1
    return event.rawX <= xEnd && event.rawX >= viewCoordinatesArray[0] &&
            event.rawY <= yEnd && event.rawY >= viewCoordinatesArray[1]
}

/**
 * Truncates toward zero: 5 dp at density 2.75 is 13.75, which is returned as 13.
 */
fun dpToPx(view: View, dp: Int): Int {
    val density: Float = view.context.resources.displayMetrics.density
    return (dp * density).toInt()
}

/**
 * The width is halved with integer division before being added to the float x, so an odd width of
 * 101 adds 50. The x value includes translation.
 */
fun getCenterX(v: View) = v.x + ((v.width) / 2)

/**
 * builds and shows snackbar. Use [drawable] and [onActionClick] if you wish to have image in the snackbar action
 */
fun showNeutralToast(
    viewToAttach: View,
    text: String,
    topMargin: Int = 0,
    duration: Int = Snackbar.LENGTH_SHORT,
    @DrawableRes drawable: Int? = null,
    swipeDisabled: Boolean = false,
    expandClickableArea: Boolean = false,
    onActionClick: (View) -> Unit = {},
): Snackbar {
    val snackbar = Snackbar.make(
        viewToAttach,
        text,
        duration
    )

    // When J()'s layout params are CoordinatorLayout or FrameLayout params, the bar is moved to
    // the top with topMargin. Any other params are assigned back unchanged, so topMargin is
    // ignored and only a debug log is written.
    when {
        snackbar.view.layoutParams is CoordinatorLayout.LayoutParams -> {
            val params = snackbar.view.layoutParams as CoordinatorLayout.LayoutParams
            params.gravity = Gravity.TOP
            params.topMargin = topMargin
            // Assigning the params back is what makes the view apply the changed gravity and
            // margin.
            snackbar.view.layoutParams = params
        }

        snackbar.view.layoutParams is FrameLayout.LayoutParams -> {
            val params = snackbar.view.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.TOP
            params.topMargin = topMargin
            snackbar.view.layoutParams = params
        }

        else -> {
            val params = snackbar.view.layoutParams
            Log.d("Snackbar", "Neither inside CoordinatorLayout nor FrameLayout")
            snackbar.view.layoutParams = params
        }
    }

    snackbar.animationMode = BaseTransientBottomBar.ANIMATION_MODE_FADE
    snackbar.setBackgroundTint(
        ContextCompat.getColor(
            snackbar.view.context,
            R.color.notification_blue
        )
    )
    snackbar.setTextColor(ContextCompat.getColor(snackbar.view.context, R.color.black))
    snackbar.setActionTextColor(ContextCompat.getColor(snackbar.view.context, R.color.black))

    if (swipeDisabled) {
        // When swipeDisabled is set, the bar gets a replacement Behavior whose canSwipeDismissView always returns false.
        snackbar.behavior = (object : BaseTransientBottomBar.Behavior() {
            override fun canSwipeDismissView(child: View): Boolean {
                return false
            }
        })
    }

    with(snackbar.view.findViewById<TextView>(R.id.snackbar_text)) {
        // findViewById can return null, so the font and size are applied only when the message
        // view exists.
        if (this != null) {
            typeface = ResourcesCompat.getFont(
                snackbar.view.context,
                R.font.adihaus_din_regular
            )
            textSize = TEXT_SIZE
        }
    }

    if (expandClickableArea) {
        // With this flag, tapping anywhere on J() runs onActionClick. If a drawable is also given,
        // the action button runs the same callback.
        snackbar.view.setOnClickListener {
            onActionClick.invoke(it)
        }
    }

    // With no drawable, no action is added, and onActionClick can only run through
    // expandClickableArea. With a drawable, the action gets a one-space label and Sydalio.M0 is
    // called on it with an empty string. The drawable is then placed at the start (left) of the
    // action view.
    if (drawable != null) {
        snackbar.setAction(" ") {
            onActionClick.invoke(it)
        }
        val textView =
            snackbar.view.findViewById<TextView>(R.id.snackbar_action)

        Sydalio.setTextValue(textView, "")
        textView.setCompoundDrawablesWithIntrinsicBounds(
            drawable,
            0,
            0,
            0
        )
    }

    // Everything is configured before f0() is called, and the same instance is returned so callers
    // can keep a reference.
    snackbar.show()

    return snackbar
}

fun showHtmlSnackbar(
    view: View,
    actionText: String,
    descriptionHeader: String,
    description: String,
    onActionClick: (() -> Unit)? = null,
): Snackbar {
    // Example: header "Update" and description "Ready" become <b>Update</b><br><br>Ready, which is
    // parsed in compact mode into a bold line, a blank line, then the text. Both strings are
    // inserted as they are, so any markup they contain is also parsed. The indefinite duration
    // sets no timeout.
    val snackbar = Snackbar.make(
        view,
        Html.fromHtml(
            "$BOLD_OPEN_TAG$descriptionHeader$BOLD_CLOSE_TAG$LINE_BREAK_TAG" +
                    "$LINE_BREAK_TAG$description",
            Html.FROM_HTML_MODE_COMPACT
        ),
        Snackbar.LENGTH_INDEFINITE
    )
    snackbar
        .setAction(actionText) {
            // onActionClick is optional; when it is null, tapping the action runs the listener,
            // which does nothing further.
            onActionClick?.invoke()
        }
        .setBackgroundTint(
            ContextCompat.getColor(
                view.context,
                R.color.notification_yellow
            )
        )
        .setTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.black
            )
        )
        .setActionTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.black
            )
        )

    val snackbarView = snackbar.view
    // These results are assigned to non-null TextView types, so a missing view throws at the
    // assignment instead of being skipped.
    val textView: TextView =
        snackbarView.findViewById(R.id.snackbar_text)

    val actionView: TextView =
        snackbarView.findViewById(R.id.snackbar_action)
    actionView.typeface = ResourcesCompat.getFont(
        actionView.context,
        R.font.adihaus_din_bold
    )
    actionView.textSize = TEXT_SIZE
    textView.typeface = ResourcesCompat.getFont(
        textView.context,
        R.font.adihaus_din_regular
    )
    textView.textSize = TEXT_SIZE
    textView.maxLines = MAX_LINES

    snackbar.show()

    return snackbar
}

/**
 * restricts clicks to action button only
 */
fun showImageSnackbar(
    view: View,
    actionText: String,
    description: String,
    drawableRes: Int,
    imagePadding: ImagePadding,
    onActionClick: (() -> Unit)? = null,
): Snackbar {
    // Here the message and action lookups are nullable, so the styling of either view is skipped,
    // not failed, when that view is missing.
    return Snackbar.make(
        view,
        description,
        Snackbar.LENGTH_INDEFINITE
    ).setAction(actionText) {
        onActionClick?.invoke()
    }.setBackgroundTint(
        ContextCompat.getColor(
            view.context,
            R.color.notification_yellow
        )
    )
        .setTextColor(
            ContextCompat.getColor(
                view.context,
                R.color.black
            )
        ).also { snackbar ->
            val snackbarView = snackbar.view
            val textView: TextView? =
                snackbarView.findViewById(R.id.snackbar_text)

            val actionView: TextView? =
                snackbarView.findViewById(R.id.snackbar_action)
            actionView?.apply {
                // The drawable goes at the end (right) of the action label, whereas
                // showNeutralToast places its drawable on the left.
                setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0)
                // ImagePadding values are in dp and each is converted separately, for example 8 dp
                // at density 3 gives 24 px.
                setPadding(
                    dpToPx(view, imagePadding.left),
                    dpToPx(view, imagePadding.top),
                    dpToPx(view, imagePadding.right),
                    dpToPx(view, imagePadding.bottom),
                )
                setTypeface(
                    ResourcesCompat.getFont(
                        view.context,
                        R.font.adihaus_din_bold
                    )
                )
                textSize = TEXT_SIZE
            }

            textView?.apply {
                setTypeface(
                    ResourcesCompat.getFont(
                        view.context,
                        R.font.adihaus_din_regular
                    )
                )
                textSize = TEXT_SIZE
                maxLines = MAX_LINES
            }

            // show() runs inside also, after all styling is done, and also returns the same
            // snackbar.
            snackbar.show()
        }
}
