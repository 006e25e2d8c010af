/*
 * Private log tag, visible only inside this file.
 */
package com.bramevel.adidasheadphones.ui.common

private const val TAG = "NewsletterBase"
