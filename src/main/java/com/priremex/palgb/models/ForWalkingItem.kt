package com.priremex.palgb.models

/**
 * Describes one walking-shoe item; properties keep snake_case names with no SerializedName
 * annotations, so any name-based JSON mapping depends on these spellings exactly.
 */
data class ForWalkingItem(
    val application: String,
    val brand_id: String,
    val code: String,
    val color: String,
    val discount_price: Any,
    val id: Int,
    val img_running: String,
    val is_Available: Boolean,
    val price: String,
    val running: String,
    val running_alt: String,
    val running_type: String,
    val sex: String,
    val sizes: String,
    val title_running: String,
    val trend: String,
    val type: String
)
