/*
 * Fetches items for the brand key "newbalance" through Brand and shows them in a two-column grid
 * backed by a SearchAdapter. onCreateView stores the inflated root in v, clears notify and starts
 * the request. The main-thread callback fills rvNewBalancey when items exist and otherwise calls
 * G.toast. onResume refreshes the adapter through v on every resume after the first, and
 * onDestroyView disposes the request.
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
import kotlinx.android.synthetic.main.fragment_newbalancey.*
import kotlinx.android.synthetic.main.fragment_newbalancey.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewBalanyFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    var notify: Boolean? = null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                NewBalanyFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Root view used by onResume. loadData reaches the same views through the fragment-level
     * synthetic properties instead.
     */
    lateinit var v: View
    override fun onResume() {
        super.onResume()
        // notify is false after onCreateView, so the first resume only sets it. Later resumes
        // redraw, and a still-missing adapter makes the nullable cast yield null and skip the
        // call.
        if (notify==true){
            (v.rvNewBalancey.adapter as SearchAdapter?)?.notifyDataSetChanged()
        }
        else{
            notify =true
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        // Inflate the layout for this fragment
        v= inflater.inflate(R.layout.fragment_newbalancey, container, false)
        notify=false
        loadData()

        return v
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun loadData() {
        // The request runs on the io scheduler and both callbacks run on the main thread, where
        // views can be updated.
        disposable = APIInterface.create().Brand("newbalance").observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    // Only a non-empty list installs a 2-column grid and a new adapter. With an
                    // empty list rvNewBalancey gets no adapter from this call, and only a toast is
                    // shown.
                    if (it.isNotEmpty()){
                        rvNewBalancey.layoutManager = GridLayoutManager(rvNewBalancey.context, 2 )
                        SearchAdapter(it, rvNewBalancey.context)
                        rvNewBalancey.adapter = SearchAdapter(it,rvNewBalancey.context)
                        (rvNewBalancey.adapter as SearchAdapter).notifyDataSetChanged()
                    }
                    else{
                        G.toast("موردی یافت نشد")
                    }
                    // Placed after both branches, so the progress bar hides whether or not items
                    // came back.
                    pbNewBalancey.visibility = View.GONE
                },{
                    // On failure the progress bar is hidden, a fixed toast is shown through
                    // G.context and the stack trace is printed.
                    pbNewBalancey.visibility = View.GONE
                    Toast.makeText(G.context,"لیست خالی میباشد",Toast.LENGTH_SHORT).show()
                    it.printStackTrace()
                })
    }
}
