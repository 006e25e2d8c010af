package com.bramevel.adidasheadphones.ui.home.viewmodels

/**
 * Logging tag for [HomeViewModel].
 */
val TAG = "HomeViewModel"
