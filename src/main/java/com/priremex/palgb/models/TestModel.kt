/*
 * Holds the result and status strings of a JSON reply, mapped by Gson.
 */
package com.priremex.palgb.models

import com.google.gson.annotations.SerializedName

data class TestModel(
    @SerializedName("result")
    val result: String,
    @SerializedName("status")
    val status: String
)
