/*
 * One order in a list: id, number, status and creation time, the last read from the JSON key
 * created_at.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class AllOrdersModel(
    val id: Int,
    val number: String?,
    val status: String?,
    @SerializedName("created_at")
    val createdAt: String?
)
