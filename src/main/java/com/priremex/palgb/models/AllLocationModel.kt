/*
 * Holds one location: a numeric id plus a name, address and phone, each nullable.
 */
package com.priremex.palgb.models

data class AllLocationModel(
    val id: Int,
    val name: String?,
    val address: String?,
    val phone: String?
)
