/*
 * Shows a two-column grid of accessories fetched from the API, or an empty-state layout when none
 * come back. onCreateView inflates the layout into v, resets notify and starts loadData. loadData
 * runs the request on the io scheduler and handles the result on the main thread, where it fills
 * rvAccessories with an AccessoriesAdapter. The subscription is kept in disposable and disposed in
 * onDestroyView, so no callback runs against a discarded view. onResume uses notify to skip the
 * first resume after each view creation and only redraws the adapter on later ones.
 */
package com.priremex.palgb.fragment.tabsCategory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.AccessoriesAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_accessories.view.*

import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AccessoriesFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Null before the first view exists, set false in onCreateView and true by the following
     * onResume; onResume treats null the same as false.
     */
    var notify: Boolean? = null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null

    /**
     * Assigned in onCreateView before loadData is called; both loadData callbacks reach their
     * views through it.
     */
    lateinit var v: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)

        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        v =inflater.inflate(R.layout.fragment_accessories, container, false)

        // Resetting the flag here makes the resume that follows each new view only arm the flag,
        // instead of notifying an adapter that may not be attached yet.
        notify = false
        loadData()

        return v
    }

    override fun onDestroyView() {
        // Disposing before super stops a late response from touching the views held in v.
        disposable?.dispose()
        super.onDestroyView()
    }


    override fun onResume() {
        super.onResume()

        // Refresh the list on later resumes, not on the first one
        if (notify == true)
            (view!!.findViewById<RecyclerView>(R.id.rvAccessories).adapter as AccessoriesAdapter?)?.notifyDataSetChanged()
        else
            notify = true
    }


    /**
     * observeOn puts both callbacks on the main thread, while subscribeOn moves the network call
     * to io wherever it sits in the chain.
     */
    private fun loadData() {

        disposable = APIInterface.create().accessories()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ accessories ->

                    Log.e("Accessories", accessories.size.toString())
                    v.pbAccessories.visibility = View.VISIBLE

                    // With a size of 3, for example, the empty-state layout is hidden and a fresh
                    // two-column grid is attached; with 0, only the empty-state layout is shown.
                    if (accessories.size > 0) {
                        v.rlNoAccessoies.visibility = View.GONE
                        with(v.rvAccessories) {
                            layoutManager = GridLayoutManager(context, 2)
                            adapter = AccessoriesAdapter(accessories, context)
                        }

                        v.pbAccessories.visibility = View.GONE
                    } else {
                        v.rlNoAccessoies.visibility = View.VISIBLE
                        v.pbAccessories.visibility = View.GONE
                    }

                }) { throwable ->
                    v.pbAccessories.visibility = View.GONE
                    // On failure the progress bar is hidden, a short toast is shown through
                    // G.context rather than the fragment's context, and the stack trace is
                    // printed.
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    throwable.printStackTrace()
                }
    }


    companion object {

        /**
         * Both strings go into arguments, so onCreate can read them back into param1 and param2,
         * including when the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                AccessoriesFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
