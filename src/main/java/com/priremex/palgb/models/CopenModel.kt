/*
 * Holds one Gson-parsed record; each @SerializedName binds a property to its JSON key, letting
 * deny_vizhe map to denyVizhe.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class CopenModel(
    @SerializedName("amount")
    val amount: Int,
    @SerializedName("code")
    val code: String,
    @SerializedName("copuntest")
    val copuntest: Int,
    @SerializedName("decription")
    val decription: Any,
    @SerializedName("deny_vizhe")
    val denyVizhe: Int,
    @SerializedName("expiration")
    val expiration: String,
    @SerializedName("id")
    val id: Int,
    @SerializedName("individual")
    val individual: Int,
    @SerializedName("limit")
    val limit: Int,
    @SerializedName("max")
    val max: Int,
    @SerializedName("min")
    val min: Int,
    @SerializedName("type")
    val type: Int
)
