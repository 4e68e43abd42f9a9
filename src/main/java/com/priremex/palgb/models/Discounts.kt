/*
 * Holds one Gson-parsed item whose prices arrive as strings, not numbers, and whose availability
 * key is matched exactly as is_Available.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class Discounts(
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
