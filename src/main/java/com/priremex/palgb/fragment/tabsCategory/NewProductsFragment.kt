/*
 * Shows a two-column grid of the list returned by apiInterface.NewProducts(), with a progress bar
 * that is hidden once the request ends. onCreateView inflates the layout, resets notify and starts
 * the request, and the result arrives on the main thread, where the grid and its
 * NewProductsAdapter are built. onResume refreshes that adapter on each resume except the first
 * one after a view is created. onDestroyView disposes the pending request so no callback reaches a
 * destroyed view.
 */
package com.priremex.palgb.fragment.tabsCategory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.NewProductsAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_new_products.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewProductsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Null before any view exists, false right after onCreateView and true after any onResume. For
     * example, view created (false), first resume skips the refresh and sets true, and a later
     * resume after coming back from another screen refreshes.
     */
    var notify:Boolean?=null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null

    /**
     * Built once per fragment instance and reused by every request it starts.
     */
    val apiInterface= APIInterface.Factory.create()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onResume() {
        super.onResume()
        if (notify==true){
        (rvNewProducts.adapter as NewProductsAdapter?)?.notifyDataSetChanged()
        }
        notify=true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_new_products, container, false)
        notify=false

        getNewProducts()
        return v
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }


    private fun getNewProducts(){
        // subscribeOn acts wherever it sits in the chain, so the request runs on the io scheduler
        // while observeOn posts both callbacks to the main thread after onCreateView has returned.
        disposable = apiInterface.NewProducts()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                rvNewProducts.layoutManager=GridLayoutManager(rvNewProducts.context,2)
                rvNewProducts.adapter=NewProductsAdapter(it,rvNewProducts.context)
                pbNewProducts.visibility=View.GONE


            },{
                // The bar is hidden only while the fragment's view still holds it.
                if (view?.findViewById<ProgressBar>(R.id.pbNewProducts) != null) {
                    pbNewProducts.visibility=View.GONE
                }
                Toast.makeText(G.context,"\u0644\u06cc\u0633\u062a \u062e\u0627\u0644\u06cc \u0645\u06cc\u0628\u0627\u0634\u062f",Toast.LENGTH_SHORT).show()
                it.printStackTrace()
            })


    }





    companion object {

        /**
         * Stores both strings under the keys that onCreate reads back; fragment arguments are kept
         * when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            NewProductsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
