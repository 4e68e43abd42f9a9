/*
 * Gson model of a clothing item; both prices stay strings, and availability comes from the key
 * is_Available, case included.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class Cloth(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("main_picture")
val mainPicture: String,
    @SerializedName("discount_price")
    val discountPrice: String,
    @SerializedName("is_Available")
    val isAvailable: Boolean
)
