/*
 * Names a list of search items as a type of its own.
 */
package com.priremex.palgb.models

class SearchModell : ArrayList<SearchModellItem>()
