/*
 * Holds a user's name, last name and phone, each nullable.
 */
package com.priremex.palgb.models

data class EditUser(
    val name: String?,
    val lastname: String?,
    val phone: String?
)
