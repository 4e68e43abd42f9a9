/*
 * The home page reply in one object: three lists, of coming-soon items, discounted items and
 * products, each with its own nested type. SerializedName maps the JSON keys discount_price and
 * main_picture to camel-case fields. The outer discountPrice is a list, while the nested field
 * with the same JSON key is a string.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class MainModel(
    val comingsoon: List<Comingsoon>,
    @SerializedName("discount_price")
    val discountPrice: List<DiscountPrice>,
    val products: List<Product>
) {
    data class Comingsoon(
        val id: Int,
        val name: String,
        val color: String?
    )

    data class DiscountPrice(
        val id: Int,
        val name: String,
        @SerializedName("main_picture")
        val mainPicture: String,
        @SerializedName("discount_price")
        val discountPrice: String?
    )

    data class Product(
        val id: Int,
        val name: String,
        val price: String?,
        @SerializedName("main_picture")
        val mainPicture: String,
        val type: String?
    )
}
