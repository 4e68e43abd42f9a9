/*
 * Holds one product's id, name, picture, availability flag, and its price and discount price kept
 * as strings.
 */
package com.priremex.palgb.models

data class Restock(
    val id: Int,
    val name: String,
    val price: String,
    val main_picture: String,
    val discount_price: String,
    val is_Available: Boolean
)
