/*
 * Declares a TAG string constant that is private to this file.
 */
package com.bramevel.adidasheadphones.ui.home.onboarding

private const val TAG = "RequestBackgroundPermissionFragment"
