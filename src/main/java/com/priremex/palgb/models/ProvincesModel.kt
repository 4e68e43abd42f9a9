/*
 * Holds an id, numeric code and name; type is Any and needs a runtime check.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class ProvincesModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: Any,
    @SerializedName("code")
    val code: Int,
    @SerializedName("name")
    val name: String
)
