/*
 * Shows the Renoma brand tab: a RecyclerView of first-page items whose title is "Renoma" or "all",
 * and a progress bar. getRenomaMain is the single loader. It filters the shared list
 * G.FirstPageMainItem when that list has items, and otherwise fetches the items through
 * APIInterface on an io thread and handles the reply on the main thread. The loader runs from
 * onStart and again 200 ms after the tab becomes visible. doPlay decides whether the adapter
 * callback calls start() or pause(), and disposables ties the request to the view's lifetime.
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
import com.priremex.palgb.adapters.brandTabAdapter.RenomaFragmentAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class RenomaFragment : Fragment() {

    /**
     * Filled in onCreate from the "param1" and "param2" arguments that newInstance writes.
     */
    private var param1: String? = null
    private var param2: String? = null
    val apiInterface = APIInterface.create()
    /**
     * Holds the fetch subscription. clear() disposes it but keeps the container usable, so a later
     * onStart can add a new request.
     */
    private val disposables = CompositeDisposable()

    var isVisibles = false
    /**
     * Starts false and is set true only in setUserVisibleHint. Nothing shown resets it, so once
     * the tab has been visible, every later load builds a starting adapter.
     */
    var doPlay = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments Bundle, both params stay null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The layout must contain rvAdidas and pbAdidas, because getRenomaMain looks up both by
        // id.
        return inflater.inflate(R.layout.fragment_adidas, container, false)
    }



    override fun onResume() {
        super.onResume()
    }





    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the fragment rebuilds the adapter from scratch.
        getRenomaMain()

    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }


    /**
     * Each time the tab becomes visible, this sets doPlay and reloads the list 200 ms later from a
     * new Timer thread, so the list is rebuilt with adapters that start rather than pause.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Becoming hidden does nothing here: doPlay stays true and the current adapter is left as
        // it is.
        if (isVisibleToUser) {
            Log.e("visible nike", "amad")
            // Set before the timer is scheduled, so the delayed reload picks the start() callback.
            doPlay=true
            // The Timer is non-daemon, and its task runs off the main thread, so it hands
            // getRenomaMain to the main thread, which runs it while the view exists.
            val timer= Timer("SettingUp",false)
            timer.schedule(object :TimerTask(){
                override fun run() {
                    activity?.runOnUiThread { if (view != null) getRenomaMain() }


                }

            },200)


        }
    }


    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String): RenomaFragment {
            return RenomaFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
        }
    }


    private fun getRenomaMain() {


        // A non-empty shared list skips the network. The fetched reply is filtered locally and is
        // not written back in this method.
        if (G.FirstPageMainItem.isEmpty()) {
            // subscribeOn moves the request to an io thread, and observeOn delivers both callbacks
            // on the main thread, where they may touch views.
            disposables.add(apiInterface.FirstPageMain()
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    // For an empty reply, no adapter is set, a toast is shown, and the progress
                    // bar is still hidden below.
                    if (!it.isEmpty()) {
                        // keep the items of this brand and the ones shared by all brands
                        val list: ArrayList<FirstPageMainItem> = ArrayList()
                        for (i in 0..it.size-1) {
                            // The match ignores case and needs the whole title: "RENOMA" and "ALL"
                            // match, but "Renoma Paris" does not.
                            if(it[i].title.equals("Renoma",true) || it[i].title.equals("all",true))
                            {
                                list.add(it[i])
                            }

                        }
                        // The request is disposed in onDestroyView, so the view is still here
                        // when the response arrives.
                        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvAdidas)
                        recyclerView.setItemViewCacheSize(-1)
                        // Both branches pass the same list, context and brand. Only the callback
                        // differs: start() when doPlay is true, pause() otherwise.
                        if (doPlay)
                        {   recyclerView.adapter = RenomaFragmentAdapter(
                            list,
                            recyclerView.context, "Renoma"
                        )
                            { it.start() }
                        }
                        else
                        {
                            recyclerView.adapter = RenomaFragmentAdapter(
                                list,
                                recyclerView.context, "Renoma"
                            )
                            { it.pause() }
                        }
                        // Runs after the new adapter is attached, so the list redraws with the
                        // filtered items.
                        recyclerView.adapter!!.notifyDataSetChanged()
                        // findViewById on a view returns that view when the id matches, so rv is
                        // recyclerView itself.
                        val rv = recyclerView.findViewById<RecyclerView>(R.id.rvAdidas)
                        rv.setHasFixedSize(true)
                    } else {
                        G.toast("موردی یافت نشد")
                    }
                    // Hidden only after a non-empty or empty reply. The error handler below hides
                    // it on its own.
                    view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility = View.GONE
                },
                    {
                        // On failure the bar is hidden, the stack trace is printed, and the user
                        // gets no toast.
                        if(view!!.findViewById<ProgressBar>(R.id.pbAdidas)!=null)
                        {
                            view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility = View.GONE
                        }

                        it.printStackTrace()
                    }))
        } else {
            // keep the items of this brand and the ones shared by all brands
            val list: ArrayList<FirstPageMainItem> = ArrayList()
            for (i in 0..G.FirstPageMainItem.size-1) {
                if(G.FirstPageMainItem[i].title.equals("Renoma",true) || G.FirstPageMainItem[i].title.equals("all",true))
                {
                    list.add(G.FirstPageMainItem[i])
                }

            }

            // Both callers reach this point with a view: onStart, and the timer task after its
            // view != null check.
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvAdidas)
            recyclerView.setItemViewCacheSize(-1)
            if (doPlay)
            {
                // Both callers are already on the main thread, so this block runs at once. This
                // branch leaves the progress bar's visibility unchanged.
                activity!!.runOnUiThread {

                    recyclerView.adapter = RenomaFragmentAdapter(
                        list,
                        recyclerView.context,"Renoma"
                        )
                            { it.start() }
                        recyclerView.adapter!!.notifyDataSetChanged()
                        val rv = recyclerView.findViewById<RecyclerView>(R.id.rvAdidas)
                        rv.setHasFixedSize(true)
                }
            }
            else
            {
                activity!!.runOnUiThread {
                    recyclerView.adapter = RenomaFragmentAdapter(
                        list,
                        recyclerView.context, "Renoma"
                        )
                            { it.pause() }
                        recyclerView.adapter!!.notifyDataSetChanged()
                        val rv = recyclerView.findViewById<RecyclerView>(R.id.rvAdidas)
                        rv.setHasFixedSize(true)
                }

            }
        }

    }
}
