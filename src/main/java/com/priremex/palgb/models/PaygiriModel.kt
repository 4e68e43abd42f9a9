/*
 * Holds a number with status and admin_check values, each read as a string.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class PaygiriModel(
    @SerializedName("number")
    val number: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("admin_check")
    val adminCheck: String
)
