/*
 * Shows the stored user's wishlist in a two-column grid and refreshes it from the API each time
 * the fragment resumes. onCreateView inflates the layout, caches the views and the "data"
 * preferences, and makes the home button and back icon open BrandsFragment. onResume checks for a
 * stored api_token: if one exists it calls getWishList, and if not it opens LoginActivity with a
 * lastFragment extra of "WishList". getWishList fills the RecyclerView or shows the empty panel,
 * and its subscription is cleared in onDestroyView.
 */
package com.priremex.palgb.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.activitys.LoginActivity
import com.priremex.palgb.adapters.WishListAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.WishListGet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WishListFragment : Fragment() {


    var v: View? = null
    private var param1: String? = null
    private var param2: String? = null
     var back_icon: ImageView? = null
    /**
     * Assigned in onCreateView and read in onResume, so the view must be created before onResume
     * reads it.
     */
    lateinit var preferences : SharedPreferences
    val apiInterface = APIInterface.Factory.create()
    /**
     * Holds the wishlist request so onDestroyView can stop its callbacks.
     */
    private val disposables = CompositeDisposable()
    var btnGoToHomeFromWishList: Button? = null
    var pb: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without newInstance there are no arguments, and both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
         v = inflater.inflate(R.layout.wishlist_get_activity, container, false)
        G.context = context
        Log.e("wishlistlife","oncreate")
        btnGoToHomeFromWishList = v!!.findViewById(R.id.btnGoToHomeFromWishList)
         back_icon = v!!.findViewById(R.id.Back_icon)
         pb = v!!.findViewById(R.id.f)
        preferences = context!!.getSharedPreferences("data", Context.MODE_PRIVATE)

        // Each click builds a new BrandsFragment, and addToBackStack(null) lets Back return here.
        btnGoToHomeFromWishList!!.setOnClickListener {
            val fragment = BrandsFragment()
            val fragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragmentHolder, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()

        }
        back_icon!!.setOnClickListener {
            val fragment = BrandsFragment()
            val fragmentManager = activity!!.supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.fragmentHolder, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
        return v
    }


    private fun getWishList(){
        pb!!.visibility = View.VISIBLE
        Log.e("inwish","fragment")
        // The token is sent as "Bearer " followed by the token; the fallback default matches the
        // one onResume compares against.
        disposables.add(apiInterface.getWishlist("Bearer " +preferences.getString("api_token","no api_token"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({

                // view is non-null here because disposables is cleared in onDestroyView, which
                // stops any later delivery.
                val recycler_WishListGet = view!!.findViewById<RecyclerView>(R.id.RV_WishListGet)
                Log.e("wishss","full" +it.size)
                // With a span count of 2, five items take three rows and the last row has one
                // cell.
                recycler_WishListGet.layoutManager = GridLayoutManager(recycler_WishListGet.context, 2)
                pb!!.visibility = View.GONE
                // the adapter calls back to show the empty-list panel
                recycler_WishListGet.adapter = WishListAdapter(it as ArrayList<WishListGet>, recycler_WishListGet.context){
                    val rlNoWishList = v!!.findViewById<RelativeLayout>(R.id.rlNoWishList)
                    rlNoWishList.visibility=View.VISIBLE
                }
                // An empty response also shows a toast and the rlNoWishList panel directly, apart
                // from the adapter callback.
                if (it.isEmpty())
                {
                    Log.e("wishss","empty")
                    G.toast("لیست خالی میباشد")
                    val rlNoWishList = v!!.findViewById<RelativeLayout>(R.id.rlNoWishList)
                    rlNoWishList.visibility=View.VISIBLE
                }

            }, {
                // On error only the progress bar is hidden; the grid and the empty panel stay as
                // they were.
                pb!!.visibility = View.GONE
                Log.e("wishss","error" +it.message)
                    it.printStackTrace()
                }))
    }
    override fun onResume() {
        super.onResume()
        // The default "no api_token" stands for a missing key, so only a stored token leads to
        // fetching.
        if (preferences.getString("api_token", "no api_token") != "no api_token")
        {
            getWishList()
        }
        else{
            startActivity(
                Intent(
                    context,
                    LoginActivity::class.java
                ).putExtra("lastFragment", "WishList")
            )
        }
        // This cast succeeds only when the hosting context is an AppCompatActivity.
        G.Activity = context as AppCompatActivity

            if (view!!.findViewById<ImageView>( R.id.btnCart) != null){
                preferences = context!!.getSharedPreferences("data",Context.MODE_PRIVATE)
                preferences.getString("Cart","no Cart")
            }
    }

    override fun onDestroyView() {
        // clear() disposes the pending request but keeps the container usable, so a later
        // getWishList can add a new one.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WishListFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
