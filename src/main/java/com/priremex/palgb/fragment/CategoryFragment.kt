/*
 * Shows a category screen with a fixed tab strip and a view pager, and sends the user on to brand,
 * barcode or search screens. onCreate reads the optional param1/param2 arguments that newInstance
 * stores. onCreateView inflates the layout, adds nineteen tabs and builds the pager adapter from
 * the tab count. It then links tab clicks and page swipes in both directions. The back icon swaps
 * BrandsFragment into fragmentHolder. The barcode icon opens BarcodeActivity, and the search key
 * or search icon opens SearchActivity with the typed text.
 */
package com.priremex.palgb.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.activitys.BarcodeActivity
import com.priremex.palgb.activitys.SearchActivity
import com.priremex.palgb.adapters.CategoryFragmentAdapter

/**
 * These keys are shared by newInstance, which writes them, and onCreate, which reads them. Being
 * file-private, they cannot clash with the same names in other files.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
/**
 * A simple [Fragment] subclass.
 * Use the [CategoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CategoryFragment : Fragment() {
    /**
     * Both are set only in onCreate from the arguments bundle. They stay null when there are no
     * arguments or a key is missing.
     */
    private var param1: String? = null
    private var param2: String? = null
    private var imgSearchCategory: ImageView? = null
    private var mSearchView: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
        val apiInterface = APIInterface.create()
        var back_icon : ImageView? = null
        var tabLayoutCategory: TabLayout? = null
        var viewPagerCategory: ViewPager? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_category, container, false)
        mSearchView = view.findViewById(R.id.floating_search_view)
        imgSearchCategory = view.findViewById(R.id.imgSearchCategory)

        back_icon = view.findViewById(R.id.Back_icon_c)
        // The !! throws if the layout has no Back_icon_c view. On click, the fragment in
        // fragmentHolder is replaced and the old one goes on the back stack, so the system back
        // button returns here.
        back_icon!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                var fragment: Fragment = BrandsFragment()
                // The !! throws if the click arrives after the fragment has been detached from its
                // activity.
                var fragmentManager: FragmentManager = activity!!.supportFragmentManager
                var transaction: FragmentTransaction = fragmentManager.beginTransaction()
                transaction.replace(R.id.fragmentHolder, fragment)
                transaction.addToBackStack(null)
                transaction.commit()
            }
        })

        tabLayoutCategory = view.findViewById(R.id.tabLayoutCategory)
        viewPagerCategory = view.findViewById(R.id.viewPagerCategory)
        // Tab order defines pager positions: the tab at index i selects page i. Inserting or
        // removing a line here shifts every later page.
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("آدیداس"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("نایک"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("نیو بالانس"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("رنوما"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("آسیکس"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("پونی"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("ریبوک"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("بزودی"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("محصولات جدید"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("همه محصولات"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("کفش های پیاده روی"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("مردانه"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("زنانه"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("تک سایز"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("تخفیفات"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("بچه گانه"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("بازتولید"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("لوازم جانبی"))
        tabLayoutCategory!!.addTab(tabLayoutCategory!!.newTab().setText("لباس"))

        var adapter: CategoryFragmentAdapter? = null
        // The adapter is built only when context is non-null. Otherwise it stays null and the
        // pager below gets no adapter. totalTabs is read after all addTab calls, so it is 19 and
        // follows any change to that list.
        context?.let {
            childFragmentManager?.let { it1 ->
                adapter = CategoryFragmentAdapter(
                        myContext = it,
                        fm = it1,
                        totalTabs = tabLayoutCategory!!.getTabCount())
            }
        }

        val imgBarcode: ImageView = view.findViewById(R.id.imgBarcode)
        imgBarcode.setOnClickListener {
            val intent = Intent(context, BarcodeActivity::class.java)
            startActivity(intent)
        }

        viewPagerCategory!!.adapter = adapter

        // Swiping pages moves the tab highlight through this listener, while onTabSelected below
        // moves the pager on tab clicks. Together they keep both views on the same index.
        viewPagerCategory!!.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tabLayoutCategory))
        tabLayoutCategory!!.addOnTabSelectedListener( object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                viewPagerCategory!!.currentItem = tab.position
            }
        } )

        // Opens the search screen when the user presses the search key
        mSearchView!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // The current field text goes under the "SearchWord" extra. An empty field sends
                // an empty string rather than skipping the launch.
                val intent = Intent(context, SearchActivity::class.java).putExtra("SearchWord", mSearchView!!.text.toString())
                context!!.startActivity(intent)

                // Returning true consumes the search action. False leaves other IME actions, such
                // as done or next, to the default handling.
                true
            } else {
                false
            }
        }

        // Opens the search screen when the user presses the search icon
        imgSearchCategory!!.setOnClickListener {
            val intent = Intent(context, SearchActivity::class.java).putExtra("SearchWord", mSearchView!!.text.toString())
            context!!.startActivity(intent)
        }

        return view
    }

    // Hides the soft keyboard, using a throwaway view when nothing has focus
    fun hideKeyboard(activity: Activity) {
        val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CategoryFragment().apply {
                // Values go into the arguments bundle rather than fields, so they are restored
                // when the system recreates the fragment and onCreate reads them again.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
