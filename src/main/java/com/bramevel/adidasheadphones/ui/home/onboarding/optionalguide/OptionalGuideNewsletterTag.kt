/*
 * Declares a file-private logging tag, visible only inside this file.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide

private const val TAG = "OptionalGuideNewsletter"
