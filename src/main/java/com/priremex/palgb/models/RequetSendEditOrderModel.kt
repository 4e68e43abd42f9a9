/*
 * Request body for editing an order, converted to JSON by Gson: delivery and notes at the top
 * level, plus nested item and address lists, each property written under the key given in its
 * @SerializedName.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class RequetSendEditOrderModel(
    @SerializedName("delivery")
    var delivery: String,
    @SerializedName("notes")
    var notes: String,
    @SerializedName("order_items")
    var orderItems: List<OrderItem>,
    @SerializedName("address")
    var address: List<Addres>
) {
    /**
     * Each item is one line of the order; productId and quantity are sent as JSON numbers, and
     * size as a string.
     */
    data class OrderItem(
        @SerializedName("productId")
        var productId: Int,
        @SerializedName("size")
        var size: String,
        @SerializedName("quantity")var quantity: Int
    )
    data class Addres(
        @SerializedName("id")
        var id: Int,
        @SerializedName("address")
        var address: String,
        @SerializedName("province_id")
        var provinceId: String,
        @SerializedName("postalcode")
        var postalcode: String,
        @SerializedName("city")
        var city: String
    )
}
