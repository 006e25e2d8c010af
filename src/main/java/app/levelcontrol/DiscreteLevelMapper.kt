/*
 * Steps a level to AncTraLevel's previous or next entry instead of doing arithmetic, ignoring step
 * and bounds, and shows it through that entry's string resource. A value with no matching entry
 * throws.
 */
package app.levelcontrol

import android.content.res.Resources
import com.bramevel.uicomponents.levelcontrol.AncTraLevel

class DiscreteLevelMapper(val res: Resources) : LevelMapper() {
    override fun getDecrementedValue(value: Int, step: Int, min: Int) =
        with(AncTraLevel) { AncTraLevel.fromLevel(value)!!.previous() }.level

    override fun getIncrementedValue(value: Int, step: Int, max: Int) =
        with(AncTraLevel) { AncTraLevel.fromLevel(value)!!.next() }.level

    override fun formatValue(value: Int) = res.getString(AncTraLevel.fromLevel(value)!!.stringRes)
}
