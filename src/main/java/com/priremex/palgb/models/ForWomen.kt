/*
 * Holds one product record for the women's listing, with the same fields and Gson SerializedName
 * key bindings as the men's model.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

/**
 * As in ForMen, discountPrice is typed Any, so the value's runtime type depends on the incoming
 * JSON.
 */
data class ForWomen(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("main_picture")
    val mainPicture: String,
    @SerializedName("sex")
    val sex: String,
    @SerializedName("discount_price")
    val discountPrice: Any,
    @SerializedName("is_Available")
    val isAvailable: Boolean
)
