/*
 * Steps a level to AncTraLevel's previous or next entry instead of doing arithmetic, ignoring step
 * and bounds, and shows it through that entry's string resource. A value with no matching entry
 * throws.
 */
package app.levelcontrol

import android.content.res.Resources
import com.bramevel.uicomponents.levelcontrol.AncTraLevel
import com.bramevel.uicomponents.levelcontrol.AncTraLevel.Companion.next
import com.bramevel.uicomponents.levelcontrol.AncTraLevel.Companion.previous

class DiscreteLevelMapper(val res: Resources) : LevelMapper() {
    override fun getDecrementedValue(value: Int, step: Int, min: Int) =
        AncTraLevel.fromLevel(value)!!.previous().level

    override fun getIncrementedValue(value: Int, step: Int, max: Int) =
        AncTraLevel.fromLevel(value)!!.next().level

    override fun formatValue(value: Int) = res.getString(AncTraLevel.fromLevel(value)!!.stringRes)
}
