/*
 * Holds one legend entry for a gesture: string ids for the left and right texts, a gesture
 * drawable, an optional label and a haptic pattern of long values. Parceling is written by hand,
 * so createFromParcel must read the fields in exactly the order writeToParcel writes them: left,
 * icon, right, the label flag and value, then the pattern size and its entries.
 */
package com.bramevel.adidasheadphones.model.settings.actionbutton

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.bramevel.adidasheadphones.R

data class ABLegendRow(
    @StringRes val left: Int,
    @DrawableRes val gestureIcon: Int,
    @StringRes val right: Int,
    @StringRes val gestureLabel: Int?,
    val hapticPattern: List<Long>
) : Parcelable {
    /**
     * True unless both sides are the none string; a left side of none with any other right side
     * still counts as enabled.
     */
    val isGestureEnabled: Boolean
        get() = left != R.string.ab_touch_controls_toggle_action_none
                || right != R.string.ab_touch_controls_toggle_action_none

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(left)
        dest.writeInt(gestureIcon)
        dest.writeInt(right)
        // A null label is written as a single 0; otherwise a 1 followed by the value
        if (gestureLabel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(gestureLabel)
        }
        // The length prefix tells the reader how many longs follow; a pattern of [100, 50] is
        // written as 2, 100, 50.
        dest.writeInt(hapticPattern.size)
        hapticPattern.forEach { dest.writeLong(it) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ABLegendRow> {
            override fun createFromParcel(source: Parcel): ABLegendRow {
                val leftDescription = source.readInt()
                val image = source.readInt()
                val rightDescription = source.readInt()
                val gestureLabelFlag = source.readInt()
                // Any nonzero flag means a label int follows.
                val gestureLabel = if (gestureLabelFlag == 0) null else source.readInt()
                val hapticPatternSize = source.readInt()
                val hapticPattern = ArrayList<Long>(hapticPatternSize).also { dest ->
                    repeat(hapticPatternSize) { dest.add(source.readLong()) }
                }

                return ABLegendRow(leftDescription, image, rightDescription, gestureLabel, hapticPattern)
            }

            override fun newArray(size: Int): Array<ABLegendRow?> = arrayOfNulls(size)
        }
    }
}
