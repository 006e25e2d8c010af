package com.bramevel.adidasheadphones.model.newsletter

import com.google.gson.annotations.SerializedName

/**
 * Gson writes this as a JSON object with one "email" key.
 */
data class UnregisterCommand(@SerializedName("email") val email: String)
