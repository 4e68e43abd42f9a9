/*
 * Supplies a view pager with one fresh fragment per tab. It maps each page index to a fixed
 * fragment class and reports the tab count given by the caller.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.priremex.palgb.fragment.tabsBrands.AdidasFragment
import com.priremex.palgb.fragment.tabsBrands.AsicsFragment
import com.priremex.palgb.fragment.tabsBrands.NewBalanFragment
import com.priremex.palgb.fragment.tabsBrands.NikeFragment
import com.priremex.palgb.fragment.tabsBrands.PonyFragment
import com.priremex.palgb.fragment.tabsBrands.ReebokFragment
import com.priremex.palgb.fragment.tabsBrands.RenomaFragment

class BrandsFragmentAdapter(
    private val myContext: Context,
    fm: FragmentManager,
    private var totalTabs: Int
) : FragmentStatePagerAdapter(fm) {


    /**
     * The pager calls this whenever a page must be built, so each call creates a new instance. Any
     * index outside 0–6 falls back to NewBalanFragment instead of failing.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AdidasFragment()
            1 -> NikeFragment()
            2 -> NewBalanFragment()
            3 -> RenomaFragment()
            4 -> AsicsFragment()
            5 -> PonyFragment()
            6 -> ReebokFragment()
            else -> NewBalanFragment()
        }
    }

    override fun getCount(): Int {
        return totalTabs
    }


}
