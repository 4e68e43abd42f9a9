/*
 * Holds the locale setting, which Gson reads from the JSON key "locale".
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class Settings(
    @SerializedName("locale")
    val locale: String
)
