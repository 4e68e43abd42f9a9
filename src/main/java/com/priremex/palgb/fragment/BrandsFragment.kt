/*
 * A fragment that shows a fixed row of seven brand tabs above a ViewPager. onCreateView inflates
 * the layout, adds the tabs and gives a BrandsFragmentAdapter the tab count and the child fragment
 * manager. It then links the two views both ways: swiping a page selects the matching tab, and
 * selecting a tab moves the pager to that position. newInstance stores two strings in the
 * arguments bundle, and onCreate reads them back.
 */
package com.priremex.palgb.fragment

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priremex.palgb.R
import com.priremex.palgb.adapters.BrandsFragmentAdapter

/**
 * Bundle keys shared by newInstance and onCreate, so both must use the same constant.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [BrandsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class BrandsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    var viewPager: ViewPager? = null
    var tabLayout: TabLayout? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_brands, container, false)

        tabLayout = v.findViewById<TabLayout>(R.id.tabLayout)
        viewPager = v.findViewById<ViewPager>(R.id.viewPager)
        // Tabs are added in this order, so position 0 is the first brand and position 6 the last.
        // The adapter is later given this count, which is 7.
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Adidas"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Nike"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("New Balance"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Renoma"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Asics"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Pony"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Reebok"))


        val context = context
        val fragmentManager = childFragmentManager
        var adapter: BrandsFragmentAdapter? = null
        // When the fragment is not attached, context is null, the adapter stays null and the pager
        // is left without one.
        if (context != null && fragmentManager != null) {
            adapter = BrandsFragmentAdapter(context, fragmentManager, tabLayout!!.tabCount)
        }
        viewPager!!.adapter = adapter
        // Swipe-to-tab direction: page changes update the tab strip's selection and indicator.
        viewPager!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayout))

        // Tab-to-page direction: only a fresh selection moves the pager, and unselect and reselect
        // are ignored.
        tabLayout!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPager!!.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return v
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BrandsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            BrandsFragment().apply {
                // The values go in the arguments bundle, so a re-created fragment can restore them
                // in onCreate.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
