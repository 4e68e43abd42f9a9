/*
 * Shows, in the RecyclerView of the fragment_adidas layout, the items whose title is "Asics" or
 * "all". Loading runs on each onStart and again 200 ms after the fragment is marked visible to the
 * user. Items come from the shared G.FirstPageMainItem cache when it holds any, otherwise from
 * apiInterface.FirstPageMain() on an io thread, with the result handled on the main thread. The
 * doPlay flag decides whether the new adapter is given a callback that calls start() or pause() on
 * its argument. Network subscriptions live in disposables until onDestroyView clears them.
 */
package com.priremex.palgb.fragment.tabsBrands

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.brandTabAdapter.AsicsFragmentAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_adidas.view.*
import java.util.Timer
import kotlin.concurrent.schedule

class AsicsFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null


    val apiInterface = APIInterface.create()
    private val disposables = CompositeDisposable()

    var isVisibles = false
    /**
     * Set to true once the fragment is marked visible; nothing shown here sets it back to false.
     */
    var doPlay = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null unless the fragment came from newInstance, in which case param1 and
        // param2 stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_adidas, container, false)
    }
    override fun onResume() {
        super.onResume()

    }

    override fun onStart() {
        super.onStart()

        // Each start rebuilds the adapter, so a tab that starts and then becomes visible loads
        // twice.
        getAsicsMain()
    }

    override fun onDestroyView() {
        // clear(), unlike dispose(), lets the container accept new subscriptions, so a recreated
        // view can load again.
        disposables.clear()
        super.onDestroyView()
    }



    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a true hint acts; a false hint leaves doPlay and the list as they are.
        if (isVisibleToUser) {
            Log.e ("visibleAsics","amad")
            doPlay=true
            // The timer fires after 200 ms on its own thread, not the UI thread, so it hands the
            // load to the UI thread, which runs it while the view exists.
            Timer("SettingUp", false).schedule(200) {
                // If the fragment is detached, activity is null and nothing runs; the view check
                // keeps the later view!! calls from meeting a null view.
                activity?.runOnUiThread { if (view != null) getAsicsMain() }
            }
        }
    }

    // Shows the items titled "Asics" or "all", loading them from the server when nothing is cached yet
    private fun getAsicsMain() {
        if (G.FirstPageMainItem.isEmpty()) {
            // subscribeOn takes effect wherever it sits in the chain, so the request runs on io
            // and the consumers on the main thread.
            disposables.add(apiInterface.FirstPageMain()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Consumer<List<FirstPageMainItem>> {
                        override fun accept(t: List<FirstPageMainItem>) {
                            if (t.isNotEmpty()) {
                                val list= ArrayList<FirstPageMainItem>()
                                for (i in t.indices){
                                    // The match ignores case: "ASICS" and "All" are kept, "Adidas"
                                    // is dropped.
                                    if (t[i].title.equals("Asics",ignoreCase = true)||t[i].title.equals("all",ignoreCase = true))
                                        list.add(t[i])
                                }
                                // The request is disposed when the view goes, so the view is here.
                                view!!.rvAdidas.apply {
                                    setItemViewCacheSize(-1)
                                    if (doPlay)
                                        // The lambda passed to the adapter calls start() on its
                                        // argument when doPlay is true and pause() otherwise.
                                        adapter = AsicsFragmentAdapter(list, context,"Asics") { it.start() }
                                    else
                                        adapter = AsicsFragmentAdapter(list, context,"Asics") { it.pause() }
                                    adapter!!.notifyDataSetChanged()
                                    rvAdidas.setHasFixedSize(true)
                                }
                            } else {
                                // An empty response keeps whatever adapter is already shown; the
                                // progress bar is still hidden below.
                                G.toast("موردی یافت نشد")

                            }
                            // Reached for both empty and non-empty responses.
                            view!!.pbAdidas.visibility = View.GONE
                        }

                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            // On failure the list is left as it was; only the progress bar is
                            // hidden.
                            if (view!!.pbAdidas != null)
                                view!!.pbAdidas.visibility = View.GONE
                            t.printStackTrace()
                        }

                    }))
        } else {
            // The cached branch filters the same way without a request and does not change the
            // progress bar.
            var list = arrayListOf <FirstPageMainItem>()
            for (i in G.FirstPageMainItem.indices){
                if (G.FirstPageMainItem[i].title.equals("Asics",ignoreCase = true)||G.FirstPageMainItem[i].title.equals("all",ignoreCase = true))
                    list.add(G.FirstPageMainItem[i])
            }

            view!!.rvAdidas.apply {
                setItemViewCacheSize(-1)
                if (doPlay){
                    // Runs at once: this branch always runs on the UI thread.
                    activity!!.runOnUiThread {
                        adapter = AsicsFragmentAdapter(list, context,"Asics") { it.start() }
                        adapter!!.notifyDataSetChanged()
                        rvAdidas.setHasFixedSize(true)
                    }
                }
                else{
                    activity!!.runOnUiThread {
                        adapter = AsicsFragmentAdapter(list, context,"Asics") { it.pause() }
                        adapter!!.notifyDataSetChanged()
                        rvAdidas.setHasFixedSize(true)
                    }
                }
            }

        }

    }

    companion object {

        /**
         * Lets Java callers use newInstance as a static method.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                AsicsFragment().apply {
                    // The arguments bundle is kept when the fragment is recreated, and onCreate
                    // reads it back.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}

/**
 * These keys are shared by newInstance and onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
