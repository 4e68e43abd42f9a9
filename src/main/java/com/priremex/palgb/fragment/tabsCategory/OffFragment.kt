/*
 * Shows a two-column grid of the list returned by getDiscount() through DiscountAdapter, with a
 * progress bar that is hidden when the request finishes. onCreateView resets notify and calls
 * getDiscount, whose result is delivered on the main thread. onResume refreshes the adapter on
 * each resume but the first after view creation, and onDestroyView disposes the stored
 * subscription. newInstance and onCreate pass two strings through the fragment arguments.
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
import com.priremex.palgb.adapters.categoryTabAdapter.DiscountAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_off_tab_adapter.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class OffFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Starts null, becomes false in onCreateView and true at the end of every onResume, so only
     * resumes after the first one refresh the grid.
     */
    var notify:Boolean?=null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onResume() {
        super.onResume()
        // The adapter is null until the request succeeds, and the safe call then does nothing.
        if (notify==true){
            (rvOff.adapter as DiscountAdapter?)?.notifyDataSetChanged()
        }
        notify=true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_off_tab_adapter, container, false)

        notify=false
        getDiscount()

        return v
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    /**
     * Each call builds a new API interface and keeps the new subscription in disposable, which
     * onDestroyView disposes.
     */
    fun getDiscount(){

    // The request runs on the io scheduler because subscribeOn takes effect regardless of where it
    // sits, and both callbacks run on the main thread.
    disposable = APIInterface.Factory.create().getDiscount()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribe({
            // Two columns per row.
            rvOff.layoutManager=GridLayoutManager(rvOff.context,2)
            rvOff.adapter=DiscountAdapter(it,rvOff.context)
            pbOff.visibility=View.GONE

        },{
            // The bar is touched only if the fragment's view still contains it when the error
            // arrives.
            if (view?.findViewById<ProgressBar>(R.id.pbOff) != null) {
                pbOff.visibility=View.GONE
            }
            Toast.makeText(G.context,"\u0644\u06cc\u0633\u062a \u062e\u0627\u0644\u06cc \u0645\u06cc\u0628\u0627\u0634\u062f",Toast.LENGTH_SHORT).show()
            it.printStackTrace()
        })
    }



    companion object {


        /**
         * Stores both strings under ARG_PARAM1 and ARG_PARAM2, the keys onCreate reads back after
         * creation or recreation.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            OffFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
