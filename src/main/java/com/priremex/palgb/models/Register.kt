/*
 * Mirrors Login's fields and JSON keys exactly; a key change made in one class does not reach the
 * other.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class Register(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("lastname")
    val lastname: String,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("api_token")
    val apiToken: String,
    @SerializedName("email")
    val email: String
)
