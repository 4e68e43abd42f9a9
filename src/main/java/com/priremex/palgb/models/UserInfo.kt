/*
 * Gson fills one user record from JSON and keeps the timestamps, the role and the active flag as
 * raw strings.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any take whatever JSON shape arrives, which Gson turns into a String, Double,
 * Map, List or null.
 */
data class UserInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("role_id")
    val roleId: String,
    @SerializedName("name")
    val name: Any,
    @SerializedName("email")
    val email: String,
    @SerializedName("settings")
    val settings: Any,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("is_active")
    val isActive: String,
    @SerializedName("last_login_at")
    val lastLoginAt: Any,
    @SerializedName("lastname")
    val lastname: Any,
    @SerializedName("phone")
    val phone: String,
    @SerializedName("api_token")
    val apiToken: String
)
