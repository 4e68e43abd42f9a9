/*
 * Holds one saved entry (user, product, size, price and timestamps) together with a nested product
 * record, as immutable data with generated equality, copy and toString.
 */
package com.priremex.palgb.models

/**
 * Only id is numeric here, so callers must parse prices, ids and timestamps from strings before
 * any arithmetic or date comparison.
 */
data class WishListGet(
    val id: Int,
    val user_id: String,
    val product_id: String,
    val size: String,
    val price: String,
    val created_at: String,
    val updated_at: String,
    val product: Product
) {
    /**
     * Nested, so it is referred to as WishListGet.Product; its Any-typed fields need a type check
     * or cast before use.
     */
    data class Product(
        val id: Int,
        val code: String,
        val name: String,
        val slug: Any,
        val price: String,
        val description: String,
        val state: String,
        val meta_keywords: Any,
        val meta_description: Any,
        val sex: String,
        val color: String,
        val main_picture: String,
        val pictures: Any,
        val created_at: String,
        val updated_at: String,
        val deleted_at: Any,
        val brand_id: String,
        val discount_price: String,
        val type: String,
        val barcode: Any,
        val sold: Any,
        val trend: Any
    )
}
