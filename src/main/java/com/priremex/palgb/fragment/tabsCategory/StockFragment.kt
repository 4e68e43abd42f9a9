/*
 * Fetches the restock list and shows it in a two-column grid backed by RestockAdapter.
 * onCreateView inflates the layout, sets notify to false and calls getRestock. getRestock runs the
 * request on an IO thread, installs the adapter on the main thread even when the list is empty,
 * and then hides the view f and shows a toast if the list is empty. Unlike the brand tabs, the
 * inflated view is not kept in a field, so onResume and the callbacks reach the grid through the
 * fragment's view.
 */
package com.priremex.palgb.fragment.tabsCategory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.RestockAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.Restock

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_stock_tab_adapter.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"


class StockFragment : Fragment() {

    /**
     * Null before any view, false after onCreateView and true after the first resume; only true
     * triggers a redraw.
     */
    var notify: Boolean? = null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null
    private var param1: String? = null
    private var param2: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onResume() {
        super.onResume()

        // Example: the first resume after onCreateView finds false and only sets the flag; a later
        // resume finds true and redraws the adapter through view!!.
        if (notify==true){
            (view!!.rvRestock.adapter as RestockAdapter?)?.notifyDataSetChanged()

        }
        else{
            notify = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v:View = inflater.inflate(R.layout.fragment_stock_tab_adapter, container, false)
        notify = false
        getRestock()

        return v

    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Keeps the subscription in disposable so that onDestroyView can cancel it; both consumers are
     * delivered on the main thread.
     */
    fun getRestock() {
        disposable = APIInterface.Factory.create().getRestock().observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer<List<Restock>> { restocks ->
                Log.e("stock", restocks.size.toString())
                // The layout manager and adapter are set before the empty check, so even an empty
                // reply installs a RestockAdapter over an empty list.
                view!!.rvRestock.layoutManager =
                    GridLayoutManager(view!!.rvRestock.context, 2)
                view!!.rvRestock.adapter = RestockAdapter(
                    restocks,
                    view!!.rvRestock.context
                )
                // With zero items, container f is hidden and a toast is shown.
                if (restocks.isEmpty()) {
                    view!!.f.visibility = View.GONE
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                }
                // Reached for every successful reply, so the spinner stops whether or not items
                // arrived.
                view!!.pbRestock.visibility = View.GONE
            }, Consumer {
                // On failure the spinner is hidden, a toast is shown and the stack trace is
                // printed.
                if (view!!.pbRestock != null) view!!.pbRestock.visibility = View.GONE
                Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                it.printStackTrace()
            })
    }

    companion object{
        /**
         * Puts both strings into the arguments bundle, which onCreate reads back into param1 and
         * param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            StockFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
