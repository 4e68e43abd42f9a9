/*
 * Like FirstPage but without query, and with isshoesid, an optional shoesid and an optional
 * justtext; G keeps a shared list of these.
 */
package com.priremex.palgb.models

data class FirstPageMainItem(
    val id: Int,
    val title: String,
    val titleT: String,
    val type: String,
    val isvideo: Int,
    val srcvideo: String,
    val isshoesid: Int,
    val shoesid: Int?,
    val justtext: String?,
    val image: String
)
