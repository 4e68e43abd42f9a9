/*
 * A barcode lookup result: the product's id, name and code, plus a list of stock entries, each
 * pairing a size with a count.
 */
package com.priremex.palgb.models

data class BarcodeModel(
    val info: Info,
    val stock: List<Stock>
) {
    data class Info(
        val id: Int,
        val name: String?,
        val code: String?
    )

    data class Stock(
        val size: String,
        val count: String?
    )
}
