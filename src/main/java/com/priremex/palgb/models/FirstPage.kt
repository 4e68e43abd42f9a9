/*
 * One first-page item: title, image, query and type, with an int isvideo and an optional srcvideo.
 */
package com.priremex.palgb.models

data class FirstPage(
    val id: Int,
    val title: String,
    val titleT: String?,
    val image: String,
    val query: String,
    val type: String,
    val isvideo: Int,
    val srcvideo: String?
)
