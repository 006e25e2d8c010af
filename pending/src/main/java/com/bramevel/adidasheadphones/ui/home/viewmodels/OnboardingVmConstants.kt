/*
 * Declares file-private constants for an onboarding view model: a logging tag, two timeouts, and
 * animation, scroll, fade, auto-advance and retry delays.
 */
package com.bramevel.adidasheadphones.ui.home.viewmodels

private const val TAG = "OnboardingVM"
private const val TIMEOUT_SHORT = 20L
private const val TIMEOUT_LONG = 45L
private const val ANIMATION_DURATION_LONG = 2000L
private const val ANIMATION_DURATION = 1000L
private const val SCROLL_DELAY = 1000L
private const val FADE_DURATION = 700L
private const val AUTO_ADVANCE_DELAY = 5000L
private const val RETRY_DELAY = 1000L
