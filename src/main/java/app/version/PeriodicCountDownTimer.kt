/*
 * A countdown whose tick interval equals its duration. Subclasses handle only onFinish, and ticks
 * are ignored.
 */
package app.version

import android.os.CountDownTimer

abstract class PeriodicCountDownTimer(period: Long) : CountDownTimer(period, period) {
    override fun onTick(millisUntilFinished: Long) {
        /* No-op */
    }
}
