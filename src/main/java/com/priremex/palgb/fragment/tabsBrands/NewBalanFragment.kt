/*
 * Shows one tab of a brand pager: a RecyclerView of FirstPageMainItem entries whose title is "New
 * Balance" or "all", ignoring case. Loading goes through getNewBalanMain, which onStart calls, and
 * which runs again 200 ms after setUserVisibleHint reports the tab visible. It filters
 * G.FirstPageMainItem when that list has entries; otherwise it fetches FirstPageMain on an io
 * thread and filters the result on the main thread. doPlay picks the adapter's playVideo callback
 * (start or pause), and disposables holds the pending fetch until onDestroyView clears it.
 */
package com.priremex.palgb.fragment.tabsBrands

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.brandTabAdapter.NewBalanFragmentAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NewBalanFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set to true only in setUserVisibleHint and never set back to false in this class;
     * getNewBalanMain reads it to choose the start or pause callback.
     */
    var doPlay = false
    var isVisibles = false

    val apiInterface = APIInterface.create()
    /**
     * Holds the subscription from getNewBalanMain so onDestroyView can dispose it.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments, for example when built without newInstance, both params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Reuses the fragment_adidas layout; getNewBalanMain looks up rvAdidas and pbAdidas in it.
        return inflater.inflate(R.layout.fragment_adidas, container, false)
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start, so coming back to the fragment rebuilds the adapter; before the tab
        // has been reported visible, doPlay is false and items get the pause callback.
        getNewBalanMain()
    }


    /**
     * A false value does nothing here; only becoming visible sets doPlay and schedules the reload.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Log.e("visible nike", "amad")
            doPlay = true
            // Reload the list shortly after the tab becomes visible so videos start playing
            val timer = Timer("SettingUp", false)
            // The task runs 200 ms later on the Timer's own thread, not the main thread, and hands
            // the load to the main thread, which runs it while the view exists.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // If the fragment has no activity by then, nothing is posted and the reload is
                    // skipped.
                    activity?.runOnUiThread { if (view != null) getNewBalanMain() }
                }

            }, 200)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        // Clearing disposes the pending fetch, so its callbacks, which read view, do not run after
        // the view is destroyed.
        disposables.clear()
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                NewBalanFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    /**
     * Builds the adapter from a filtered copy and leaves the source list unchanged. Example:
     * titles ["NEW BALANCE", "Nike", "All"] give two items, because equals with ignoreCase true
     * matches the first and the third.
     */
    private fun getNewBalanMain() {


        if (G.FirstPageMainItem.isEmpty()) {
            // subscribeOn runs the request on the io scheduler wherever it appears in the chain,
            // and observeOn delivers both callbacks on the main thread.
            disposables.add(apiInterface.FirstPageMain().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                    .subscribe({ post ->
                        if (post.isNotEmpty()) {

                            // Keep only the "New Balance" items and the ones shared by all brands
                            val posst = ArrayList<FirstPageMainItem>()
                            for (b in post.indices) {
                                if (post[b].title.equals("New Balance", true) || post[b].title.equals("all", true))
                                    posst.add(post[b])
                            }
                            val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvAdidas)
                            recyclerView.setItemViewCacheSize(-1)
                            // doPlay is read when the response arrives, not when the request was
                            // made.
                            if (doPlay) {
                                recyclerView.adapter = NewBalanFragmentAdapter(posst, recyclerView.context, "New Balance", playVideo = {v -> v.start()})

                            } else recyclerView.adapter = NewBalanFragmentAdapter(posst, recyclerView.context, "New Balance", playVideo = {v -> v.pause()})
                            recyclerView.adapter!!.notifyDataSetChanged();
                            // A view's findViewById returns the view itself when its id matches,
                            // so this call reaches the same recyclerView.
                            recyclerView.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)

                        } else {
                            // An empty response leaves the current adapter in place; the progress
                            // bar is hidden below in either case.
                            G.toast("موردی یافت نشد")
                        }
                        view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility = View.GONE
                    }, { error ->
                        if (view!!.findViewById<ProgressBar>(R.id.pbAdidas) != null) {
                            view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility = View.GONE
                        }

                        // On error the list is left as it was, and only the stack trace is
                        // printed.
                        error.printStackTrace()
                    }))
        } else {
            // Cached path: no request is made, so the progress bar is not touched here.
            val posst = ArrayList<FirstPageMainItem>()
            for (b in G.FirstPageMainItem.indices) {
                if (G.FirstPageMainItem[b].title.equals("New Balance", true) || G.FirstPageMainItem[b].title.equals("all", true))
                    posst.add(G.FirstPageMainItem[b])
            }

            val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvAdidas)
            recyclerView.setItemViewCacheSize(-1)
            if (doPlay) {
                // This branch runs on the main thread (the Timer started from setUserVisibleHint
                // posts there), so runOnUiThread runs the adapter swap at once. The network branch
                // delivers on the main thread through observeOn.
                activity!!.runOnUiThread {
                    recyclerView.adapter = NewBalanFragmentAdapter(posst, recyclerView.context, "New Balance", playVideo = {v -> v.start()})

                    recyclerView.adapter!!.notifyDataSetChanged();
                    recyclerView.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                }
            } else {
                activity!!.runOnUiThread {
                    recyclerView.adapter = NewBalanFragmentAdapter(posst, recyclerView.context, "New Balance", playVideo = {v -> v.pause()})

                    recyclerView.adapter!!.notifyDataSetChanged();
                    recyclerView.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                }
            }
        }

    }


}
