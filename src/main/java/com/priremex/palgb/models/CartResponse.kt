/*
 * Maps an order record read through Gson; timestamps stay raw strings and the address appears only
 * as address_id. Because paymentId is typed Any, Gson fills it with whatever JSON value arrives.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class CartResponse(
    @SerializedName("number")
    val number: String,
    @SerializedName("status")
    val status: String,

    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("delivery")
val delivery: String,
    @SerializedName("payment_id")
val paymentId: Any,
    @SerializedName("notes")
    val notes: String,
    @SerializedName("updated_at")
val updatedAt: String,
    @SerializedName("created_at")
val createdAt: String,
    @SerializedName("id")
val id: Int,

    @SerializedName("address_id")
val addressId: Int
)
