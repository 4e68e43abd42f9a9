/*
 * Shows the list returned by forChild as a two-column grid in a tab fragment. onCreateView
 * inflates the layout into v and starts the request. The result comes back on the main thread. It
 * either fills rvKids with a KidsAdapter or, for an empty list, reveals rlKids. The notify flag
 * lets each onResume after the first one refresh the current adapter, and onDestroyView disposes
 * the pending request.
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
import com.priremex.palgb.adapters.categoryTabAdapter.KidsAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_kids.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class KidsFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, and then both params
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                KidsFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Root of the inflated layout. The request callbacks and onResume reach every view through it,
     * so onCreateView must assign it first.
     */
    lateinit var v: View
    var notify: Boolean? = null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null

    override fun onResume() {
        super.onResume()
        // onCreateView resets notify to false, so the first resume after it only sets the flag and
        // later resumes redraw the list. If the request has not finished, the adapter is null, the
        // nullable cast yields null and the call is skipped.
        if (notify==true){
            (v.rvKids.adapter as KidsAdapter?)?.notifyDataSetChanged()
        }
        else{
            notify =true
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        // Inflate the layout for this fragment
        v= inflater.inflate(R.layout.fragment_kids, container, false)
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
        // the views may be changed.
        disposable = APIInterface.create().forChild()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    Log.e("kids",it.size.toString())
                    v.pbKids.visibility=View.VISIBLE
                    // A non-empty list hides rlKids and gets a 2-column grid. An empty list shows
                    // rlKids instead. Either way pbKids ends hidden.
                    if(it.size>0){
                        v.rlKids.visibility=View.GONE
                        v.rvKids.layoutManager = GridLayoutManager(v.rvKids.context,2)
                        v.rvKids.adapter =KidsAdapter(it,v.rvKids.context)
                        v.pbKids.visibility=View.GONE
                    }
                    else{
                        v.rlKids.visibility=View.VISIBLE
                        v.pbKids.visibility=View.GONE
                    }
                },{
                    // On failure the progress bar is hidden and a fixed toast is shown through
                    // G.context before the stack trace is printed.
                    v.pbKids.visibility=View.GONE
                    Toast.makeText(G.context,"لیست خالی میباشد",Toast.LENGTH_SHORT).show()

                    it.printStackTrace()
                })


    }
}
