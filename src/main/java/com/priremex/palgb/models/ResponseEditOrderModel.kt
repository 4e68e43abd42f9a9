/*
 * Response read back after an order edit, each property filled by Gson from the JSON key in its
 * @SerializedName.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

/**
 * paymentId and deletedAt are typed Any, so Gson fills them with whatever JSON value arrives, such
 * as null, a number, a string or a map.
 */
data class ResponseEditOrderModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("number")
    val number: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("user_id")
    val userId: Int,
    @SerializedName("payment_id")
    val paymentId: Any,
    @SerializedName("address_id")
    val addressId: Int,
    @SerializedName("notes")
    val notes: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("deleted_at")
    val deletedAt: Any,
    @SerializedName("delivery")
    val delivery: String
)
