/*
 * Wraps an ArrayList of ForWalkingItem records so that a whole JSON array can map to one named
 * type.
 */
package com.priremex.palgb.models

/**
 * Subclassing ArrayList gives this type every list operation without extra code.
 */
class ForWalking : ArrayList<ForWalkingItem>(){
    /**
     * Each override here calls the ArrayList version unchanged, so lookups and removals behave
     * exactly like a plain list.
     */
    override fun contains(element: ForWalkingItem): Boolean {
        return super.contains(element)
    }

    /**
     * Size is read straight from the backing list.
     */
    override val size: Int
        get() = super.size

    override fun indexOf(element: ForWalkingItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: ForWalkingItem): Int {
        return super.lastIndexOf(element)
    }

    override fun remove(element: ForWalkingItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): ForWalkingItem {
        return super.removeAt(index)
    }
}
