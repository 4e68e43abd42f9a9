/*
 * Holds one order line: order, product, quantity and price.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

/**
 * price is typed Any, so callers must check its runtime type before use.
 */
data class OrderItemX(
    @SerializedName("id")
    val id: Int,
    @SerializedName("order_id")
    val orderId: Int,
    @SerializedName("productId")
    val productId: Int,
    @SerializedName("quantity")
    val quantity: Int,
    @SerializedName("price")
    val price: Any,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String
)
