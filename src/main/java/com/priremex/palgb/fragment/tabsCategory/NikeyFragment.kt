/*
 * Shows a two-column grid of the products returned by Brand("Nike") through SearchAdapter, and
 * hides its progress bar however the request ends. onCreateView keeps the inflated layout in v,
 * resets notify and calls loadData. Results come back on the main thread. An empty list shows a
 * toast and leaves the grid without an adapter. onResume refreshes the adapter on resumes after
 * the first one that follows view creation, and onDestroyView disposes the pending request.
 */
package com.priremex.palgb.fragment.tabsCategory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.SearchAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_nikey.*
import kotlinx.android.synthetic.main.fragment_nikey.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NikeyFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * False after onCreateView, so the first resume only arms the flag and later resumes refresh
     * the list.
     */
    var notify:Boolean?=null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null
    /**
     * Assigned in onCreateView, which always runs before onResume, so the read in onResume finds
     * it set.
     */
    lateinit var v:View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    override fun onResume() {
        super.onResume()
        // The adapter is still null when the list was empty or has not arrived, and the nullable
        // cast with a safe call then skips the refresh.
        if (notify==true){
            (v.rvNikey.adapter as SearchAdapter?)?.notifyDataSetChanged()
        }
        notify=true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_nikey, container, false)
        notify=false
        loadData()
        return v
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }
    private fun loadData(){
        // Runs on the io scheduler because subscribeOn applies to the whole upstream whatever its
        // position, and observeOn moves both callbacks to the main thread.
        disposable = APIInterface.Factory.create().Brand("Nike")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Only a non-empty list builds the grid. With zero items, rvNikey gets no layout
                // manager or adapter.
                if (!it.isEmpty()){
                    rvNikey.layoutManager= GridLayoutManager(rvNikey.context,2)
                    SearchAdapter(it,rvNikey.context)
                    rvNikey.adapter=SearchAdapter(it,rvNikey.context)
                    (rvNikey.adapter as SearchAdapter).notifyDataSetChanged()
                }else{G.toast("\u0645\u0648\u0631\u062f\u06cc \u06cc\u0627\u0641\u062a \u0646\u0634\u062f")}
                // Reached for empty and non-empty lists alike, so the bar never stays visible
                // after a successful response.
                pbNikey.visibility=View.GONE

            },{
                pbNikey.visibility=View.GONE
                Toast.makeText(G.context,"\u0644\u06cc\u0633\u062a \u062e\u0627\u0644\u06cc \u0645\u06cc\u0628\u0627\u0634\u062f",Toast.LENGTH_SHORT).show()
                it.printStackTrace()
            })
    }

    companion object {
        /**
         * Puts both strings in the arguments bundle that onCreate unpacks.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            NikeyFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
