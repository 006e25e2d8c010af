/*
 * Radio button that reports to a registered listener when it becomes checked right after a click.
 * performClick raises a flag before the superclass toggles the state. The checked-change listener
 * installed at construction calls onUserSelection when the button turns checked while that flag is
 * up, then lowers it.
 */
package com.bramevel.uicomponents.customradiobutton

import listeners.UserSelectionListener
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.RadioButton

@Suppress("SpellCheckingInspection")
@SuppressLint("AppCompatCustomView")
class UserSelectionRadioButton(
    context: Context, attrs: AttributeSet
) : RadioButton(context, attrs) {

    private var userSelectionListener: UserSelectionListener? = null
    private var userClicked = false

    init {
        setupCheckedListener()
    }

    private fun setupCheckedListener() {
        // This view keeps a single OnCheckedChangeListener, so setting another one from outside
        // replaces this one and stops the selection callbacks.
        setOnCheckedChangeListener { buttonView, isChecked ->
            handleCheckedChange(buttonView, isChecked)
        }
    }

    // Notifies the listener only for check changes caused by a user click
    private fun handleCheckedChange(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked && userClicked) {
            userSelectionListener?.onUserSelection()
            userClicked = false
        }
    }

    /**
     * The flag must be set before super.performClick, because the check change and its listener
     * run inside that call.
     */
    override fun performClick(): Boolean {
        userClicked = true
        return try { super.performClick() } finally { userClicked = false }
    }

    fun setUserSelectionListener(listener: UserSelectionListener?) {
        userSelectionListener = listener
    }
}
