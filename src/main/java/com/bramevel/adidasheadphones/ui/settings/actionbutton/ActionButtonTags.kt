/*
 * Declares a file-private TAG string that other files cannot reach.
 */
package com.bramevel.adidasheadphones.ui.settings.actionbutton

private const val TAG = "CustomActionDetailedFragment"
