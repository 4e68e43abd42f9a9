/*
 * Pairs a country name with a list of Model_Dish entries.
 */
package com.priremex.palgb.models

class ModelCountry{
    var str_country: String? = null
    var al_state: java.util.ArrayList<Model_Dish>? = null


    constructor(str_country: String, al_state: java.util.ArrayList<Model_Dish>) {
        this.str_country = str_country
        this.al_state = al_state
    }

    /**
     * Leaves both fields null until assigned.
     */
    constructor() {}

}
