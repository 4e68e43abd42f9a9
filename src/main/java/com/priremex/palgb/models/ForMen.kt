/*
 * Holds one product record for the men's listing, with each property bound by Gson's
 * SerializedName to a JSON key of the same or snake_case name.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

/**
 * The discount price is typed Any, so Gson picks its runtime type from whatever JSON value
 * arrives.
 */
data class ForMen(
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
