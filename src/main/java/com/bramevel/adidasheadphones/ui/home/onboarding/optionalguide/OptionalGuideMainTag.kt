/*
 * Declares a file-private logging tag and a visible-page limit of 4.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding.optionalguide

private const val TAG = "OptionalGuideMain"
private const val VISIBLE_PAGE_LIMIT = 4
