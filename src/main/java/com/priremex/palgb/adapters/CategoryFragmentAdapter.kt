/*
 * Supplies a view pager with one fresh fragment per tab, mapping page indexes 0 through 18 to
 * fixed fragment classes. The tab count comes from the constructor and is not checked against
 * these 19 mappings.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

import com.priremex.palgb.fragment.tabsCategory.AccessoriesFragment
import com.priremex.palgb.fragment.tabsCategory.AdidasyFragment
import com.priremex.palgb.fragment.tabsCategory.AllProductsFragment
import com.priremex.palgb.fragment.tabsCategory.AsicsyFragment
import com.priremex.palgb.fragment.tabsCategory.ClothFragment
import com.priremex.palgb.fragment.tabsCategory.ComingSoonFragment
import com.priremex.palgb.fragment.tabsCategory.KidsFragment
import com.priremex.palgb.fragment.tabsCategory.MenFragment
import com.priremex.palgb.fragment.tabsCategory.NewBalanyFragment
import com.priremex.palgb.fragment.tabsCategory.NewProductsFragment
import com.priremex.palgb.fragment.tabsCategory.NikeyFragment
import com.priremex.palgb.fragment.tabsCategory.OffFragment
import com.priremex.palgb.fragment.tabsCategory.PonyyFragment
import com.priremex.palgb.fragment.tabsCategory.ReebokyFragment
import com.priremex.palgb.fragment.tabsCategory.RenomayFragment
import com.priremex.palgb.fragment.tabsCategory.StockFragment
import com.priremex.palgb.fragment.tabsCategory.TakSizeFragment
import com.priremex.palgb.fragment.tabsCategory.WalkingFragment
import com.priremex.palgb.fragment.tabsCategory.WemenFragment

class CategoryFragmentAdapter(
    private val myContext: Context,
    fm: FragmentManager,
    private var totalTabs: Int
) : FragmentStatePagerAdapter(fm) {


    /**
     * Each call builds a new instance because the state-saving pager discards and recreates pages
     * as the user swipes. Indexes past 18 fall back to TakSizeFragment, so a totalTabs of 21 would
     * show it at positions 13, 19 and 20.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AdidasyFragment()
            1 -> NikeyFragment()
            2 -> NewBalanyFragment()
            3 -> RenomayFragment()
            4 -> AsicsyFragment()
            5 -> PonyyFragment()
            6 -> ReebokyFragment()
            7 -> ComingSoonFragment()
            8 -> NewProductsFragment()
            9 -> AllProductsFragment()
            10 -> WalkingFragment()
            11 -> MenFragment()
            12 -> WemenFragment()
            13 -> TakSizeFragment()
            14 -> OffFragment()
            15 -> KidsFragment()
            16 -> StockFragment()
            17 -> AccessoriesFragment()
            18 -> ClothFragment()
            else -> TakSizeFragment()
        }
    }

    /**
     * The pager shows exactly this many pages. A value under 19 leaves the later mappings
     * unreachable, and a value above 19 repeats the fallback fragment.
     */
    override fun getCount(): Int {
        return totalTabs
    }


}
