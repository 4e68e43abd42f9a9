/*
 * One product row as Gson reads it: the JSON keys main_picture and discount_price map to the
 * camel-case fields, and only the discount is declared nullable.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class AllProducts(
    val id: Int,
    val name: String,
    val price: String,
    @SerializedName("main_picture")
    val mainPicture: String,
    @SerializedName("discount_price")
    val discountPrice: String?
)
