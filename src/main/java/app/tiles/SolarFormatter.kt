/*
 * Shared scale factor to milli units and a one-decimal formatter for solar readings.
 */
package app.tiles

import java.text.DecimalFormat

object SolarFormatter {

    const val MILLI_UNIT = 1000

    val formatter = DecimalFormat("0.0")
}
