/*
 * Gson maps each snake_case JSON key, such as main_picture, onto a camelCase property of one
 * search result.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class SearchModel(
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
    val discountPrice: String
)
