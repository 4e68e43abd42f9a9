/*
 * Lists every product from getAllProducts in a two-column grid. onCreateView inflates the layout,
 * resets notify and starts getallproducts. Its result is handled on the main thread, which sets a
 * ProductAdapter on rvAllProducts and hides pbAllProducts. The subscription is kept in disposable
 * and disposed in onDestroyView. onResume refreshes the adapter on every resume except the first
 * one after the view is created.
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
import com.priremex.palgb.adapters.categoryTabAdapter.ProductAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_all_products_tab.*

import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class AllProductsFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Null until onCreateView sets it to false; the first onResume then sets it to true, and only
     * later resumes trigger a refresh.
     */
    var notify : Boolean? = null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * rvAllProducts is resolved through the fragment's view, which exists by the time of resume;
     * until the list arrives the adapter is null, so the refresh does nothing.
     */
    override fun onResume() {
        super.onResume()
        // Refresh the list on later resumes, not on the first one
        if (notify==true)
            (rvAllProducts.adapter as ProductAdapter?)?.notifyDataSetChanged()
        else
            notify = true
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // The inflated view is kept only in this local; every later lookup goes through the
        // fragment's view once this method returns.
        val v = inflater.inflate(R.layout.fragment_all_products_tab, container, false)

        notify = false
        getallproducts()

        return v

    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * There is no empty check here, so an empty list still gets an adapter and the grid simply
     * shows no items.
     */
    private fun getallproducts() {

        disposable = APIInterface.create().getAllProducts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ allProducts ->

                    with(rvAllProducts) {
                        layoutManager = GridLayoutManager(context, 2)
                        adapter = ProductAdapter(allProducts, context)
                    }

                    // Runs on the main thread after onCreateView has returned, so the progress bar
                    // is found through the fragment's view.
                    pbAllProducts.visibility = View.GONE

                }) { throwable ->

                    if (view!!.findViewById<ProgressBar>(R.id.pbAllProducts) != null)
                        // The bar is hidden only when findViewById locates it in the fragment's
                        // view.
                        pbAllProducts.visibility = View.GONE


                    // After hiding the bar, a short toast is shown through G.context and the stack
                    // trace is printed.
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    throwable.printStackTrace()
                }
    }



    companion object {

        /**
         * Both strings go into arguments, so onCreate can read them back into param1 and param2
         * after the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                AllProductsFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
