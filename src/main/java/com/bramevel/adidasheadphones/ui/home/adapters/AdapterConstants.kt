/*
 * Holds a log tag string that is private to this file.
 */
package com.bramevel.adidasheadphones.ui.home.adapters

private const val TAG = "OptionalGuideAdapter"
