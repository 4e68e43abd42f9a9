/*
 * One search result whose property names are used directly as its JSON keys.
 */
package com.priremex.palgb.models

data class SearchModellItem(
    val code: String,
    val discount_price: String,
    val id: Int,
    val main_picture: String,
    val meta_keywords: String,
    val name: String,
    val price: String,
    val sex: String
)
