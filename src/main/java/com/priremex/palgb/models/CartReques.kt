/*
 * Describes the JSON body of an order submission, which Gson builds from each property's
 * @SerializedName key. Line items and addresses become arrays of nested objects, and the other
 * fields are sent as plain strings.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class CartReques(
    @SerializedName("number")
    val number: String,
    @SerializedName("delivery")
    val delivery: String,
    @SerializedName("notes")
    val notes: String,
    @SerializedName("order_items")
    var orderItems: java.util.ArrayList<OrderItem>,
    @SerializedName("address")
    val address: List<Addres>,
    @SerializedName("coupon")
    var coupon: String,
    @SerializedName("typesell")
    var typesell: String
) {


    /**
     * With Gson's default settings a null id is left out of the JSON, so an address built without
     * an id has no id key.
     */
    data class Addres(
        @SerializedName("id") val id: Int? = null,
        @SerializedName("address")
        val address: String,
        @SerializedName("province_id")
        val provinceId: String,
        @SerializedName("postalcode")
        val postalcode: String,
        @SerializedName("city")
        val city: String

    )

    data class OrderItem(
        @SerializedName("product_id")
        var productId: Int,
        @SerializedName("size")
        var size: String,
        @SerializedName("quantity")
        var quantity: Int,
        @SerializedName("price")
        var price: Int,
        @SerializedName("img")
        var img: String,
        @SerializedName("subject")
        var subject: String
    )

}
