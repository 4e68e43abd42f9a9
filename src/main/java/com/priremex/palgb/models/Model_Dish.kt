/*
 * Holds a dish's name, description and image string as mutable nullable fields.
 */
package com.priremex.palgb.models

class Model_Dish {
    var str_name: String? = null
    var str_description: String? = null
    var str_image: String? = null
    constructor(str_name: String, str_description: String, str_image: String) {
        this.str_name = str_name
        this.str_description = str_description
        this.str_image = str_image
    }

    /**
     * Fields stay null until set.
     */
    constructor() {}
}
