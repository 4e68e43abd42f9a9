/*
 * An order's editable fields: status, notes and the address id, which is read from the JSON key
 * address_id.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class EditOrderModel(
    val id: Int,
    val status: String?,
    val notes: String?,
    @SerializedName("address_id")
    val addressId: Int?
)
