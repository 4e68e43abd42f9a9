/*
 * Shows one brand tab's list of first-page items, keeping only entries titled "reebok" or "all" in
 * any letter case. getReebokMain runs from onStart and onResume, and again 200 ms after the tab
 * becomes visible. It filters the shared G.FirstPageMainItem list when that list holds items.
 * Otherwise it fetches the list through APIInterface on an IO thread and filters the result on the
 * main thread. Either way it installs a new ReebokFragmentAdapter whose video callback depends on
 * doPlay, and onDestroyView clears any pending request.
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
import com.priremex.palgb.adapters.brandTabAdapter.ReebokFragmentAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_adidas.view.*

import java.util.ArrayList
import java.util.TimerTask

import kotlin.jvm.JvmStatic

/**
 * These Bundle keys are written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ReebokFragment : Fragment() {

    /**
     * Only setUserVisibleHint sets this, and only to true, so once the tab has been shown every
     * later adapter gets the start callback instead of pause.
     */
    var doPlay = false
    var isVisibles = false
    private var param1: String? = null
    private var param2: String? = null
    val apiInterface = APIInterface.create()
    /**
     * Holds the fetch subscription so onDestroyView can dispose it before the views its callbacks
     * touch are gone; clear keeps the container usable for the next view.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_adidas, container, false)
    }

    override fun onStart() {
        super.onStart()
        // onResume follows and calls it again, and each call replaces the adapter built by the
        // previous one.
        getReebokMain()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            doPlay = true
            Log.e("visible nike", "amad")
            // The reload runs 200 ms later, after doPlay is set, so the adapter built then gets the
            // start callback; the Timer's own thread hands it to the main thread, which runs it
            // while the view exists.
            java.util.Timer("SettingUp", false).schedule(object : TimerTask() {
                override fun run() { activity?.runOnUiThread { if (view != null) getReebokMain() } }
            }, 200)

        }
    }

    override fun onResume() {
        super.onResume()
        getReebokMain()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun getReebokMain() {
        // The fetched list is filtered but not written back to G.FirstPageMainItem here, so while
        // the shared list stays empty, each call makes a new request.
        if (G.FirstPageMainItem.isEmpty()) {

            // subscribeOn moves the request to an IO thread wherever it sits in the chain, and
            // observeOn delivers both callbacks on the main thread, where views may be touched.
            disposables.add(apiInterface.FirstPageMain()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    view!!.pbAdidas.visibility = View.VISIBLE
                    if (!it.isEmpty()) {
                        // keep Reebok items and items shown for every brand
                        val list = ArrayList<FirstPageMainItem>()
                        // For titles "Reebok", "Nike" and "ALL", the list keeps "Reebok" and "ALL"
                        // in their original order.
                        for (i in 0..(it.size - 1)) {
                            if (it[i].title.equals("reebok", true)
                                || it[i].title.equals("all", true)

                            )
                                list.add(it[i])

                        }
                        val recyclerView = view!!.rvAdidas
                        recyclerView.setItemViewCacheSize(-1)
                        // The callback is fixed when the adapter is built, so a later change to
                        // doPlay only takes effect at the next rebuild.
                        if (doPlay)
                            recyclerView.adapter =
                                ReebokFragmentAdapter(list, recyclerView.context, "Reebok") { video ->
                                    video.start()
                                }
                        else recyclerView.adapter =
                            ReebokFragmentAdapter(list, recyclerView.context, "Reebok") { video ->
                                video.pause()
                            }

                        recyclerView.adapter!!.notifyDataSetChanged();
                        recyclerView.rvAdidas.setHasFixedSize(true);

                    } else {
                        // This runs when the server returns an empty list, and the current adapter
                        // is left as it was.
                        G.toast("موردی یافت نشد")

                    }
                    view!!.pbAdidas.visibility = View.GONE

                }, {
                    // The error callback hides the spinner and prints the throwable, leaving the
                    // adapter unchanged.
                    if (view!!.pbAdidas != null)
                        view!!.pbAdidas.visibility = View.GONE
                    it.printStackTrace()
                }))
        } else {
            // This applies the same case-insensitive "reebok" or "all" filter to the shared list,
            // with no request.
            var list = ArrayList<FirstPageMainItem>()

            for (i in 0..(G.FirstPageMainItem.size - 1)) {
                if (G.FirstPageMainItem[i].title.equals("reebok", true)
                    || G.FirstPageMainItem[i].title.equals("all", true)
                )
                    list.add(G.FirstPageMainItem[i])

            }
            val recyclerView = view!!.rvAdidas
            recyclerView.setItemViewCacheSize(-1)

            // This branch runs on the UI thread (the Timer posts there), so runOnUiThread runs the
            // adapter changes at once.
            if (doPlay) activity!!.runOnUiThread {
                recyclerView.adapter = ReebokFragmentAdapter(list, recyclerView.context, "Reebok") { video ->
                    video.start()
                }
                recyclerView.adapter!!.notifyDataSetChanged();
                recyclerView.rvAdidas.setHasFixedSize(true);
            }
            else activity!!.runOnUiThread {
                recyclerView.adapter = ReebokFragmentAdapter(list, recyclerView.context, "Reebok") { video ->
                    video.pause()
                }
                recyclerView.adapter!!.notifyDataSetChanged();
                recyclerView.rvAdidas.setHasFixedSize(true);

            }
        }
    }

    companion object {

        /**
         * Both strings travel in the arguments Bundle, which the framework keeps when it recreates
         * the fragment, so onCreate can read them back.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ReebokFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
