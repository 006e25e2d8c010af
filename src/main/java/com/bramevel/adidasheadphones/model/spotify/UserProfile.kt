/*
 * Holds the user's display name, which Gson fills from the display_name JSON field.
 */
package com.bramevel.adidasheadphones.model.spotify

import com.google.gson.annotations.SerializedName

class UserProfile(@SerializedName("display_name") val display_name: String)
