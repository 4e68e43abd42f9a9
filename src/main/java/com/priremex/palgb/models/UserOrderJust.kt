/*
 * An order with only its id, number, status and items; the items are read from the JSON key
 * order_items and stay null when the key is absent.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class UserOrderJust(
    val id: Int,
    val number: String?,
    val status: String?,
    @SerializedName("order_items")
    val orderItems: List<OrderItemX>?
)
