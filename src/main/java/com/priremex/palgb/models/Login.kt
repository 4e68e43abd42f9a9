/*
 * Holds a user record that Gson fills from JSON.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class Login(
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
