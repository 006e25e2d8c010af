/*
 * Log tag used when the newsletter fragment logs request status events.
 */
package com.bramevel.adidasheadphones.ui.settings.newsletter

const val TAG = "NewsletterFragment"
