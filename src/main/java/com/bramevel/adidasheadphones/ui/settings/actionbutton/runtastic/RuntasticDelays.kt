/*
 * Wait of 500 ms before the runtastic screens close after launching another activity.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton.runtastic

const val DELAY_MS = 500L
