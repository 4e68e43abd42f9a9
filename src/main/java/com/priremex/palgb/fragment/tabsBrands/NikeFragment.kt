/*
 * A fragment that fills a RecyclerView with the FirstPageMainItem entries titled "Nike" or "all".
 * getNikeMain takes them from the shared G.FirstPageMainItem list when it has entries; otherwise
 * it requests FirstPageMain through apiInterface. onStart calls it, and so does the 200 ms timer
 * started when the tab becomes visible. doPlay picks whether the adapter gets VideoView::start or
 * VideoView::pause. The request's subscription goes into disposables, which onDestroyView clears.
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
import android.widget.VideoView

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.brandTabAdapter.NikeFragmentAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

/**
 * Bundle keys shared by newInstance, which writes both strings, and onCreate, which reads them
 * back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class NikeFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * FirstPageMain on this client is the network source used only when G.FirstPageMainItem is
     * empty.
     */
    val apiInterface = APIInterface.Factory.create()
    /**
     * Clearing this in onDestroyView drops the pending subscription, so its callbacks, which use
     * view!!, are not run once the view is gone.
     */
    private val disposables = CompositeDisposable()
    /**
     * Set true in onCreateView and whenever the tab becomes visible; read by getNikeMain to choose
     * the method reference for the adapter.
     */
    var doPlay = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, such as when the fragment is built without newInstance, both params
        // stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    var isVisibles = false
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_adidas, container, false)

        Log.e("fx", "create")
        doPlay = true

        return view
    }

    override fun onStart() {
        super.onStart()

        // Each start calls getNikeMain again, which builds a new adapter, so returning to the
        // fragment rebuilds the list.
        getNikeMain()

    }

    override fun onResume() {
        super.onResume()

    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only becoming visible does work; becoming hidden changes nothing here.
        if (isVisibleToUser) {
            Log.e("visible asics", "amad")
            doPlay = true
            // Runs the fetch once, 200 ms later: the timer's own non-daemon thread hands it to the
            // main thread, which runs it while the view exists.
            val timer = Timer("SettingUp", false)
            timer.schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread { if (view != null) getNikeMain() }
                }
            }, 200)
        }

    }

    /**
     * Builds the filtered list on either the network path or the cache path and binds it to
     * rvAdidas, so it needs the fragment's view to exist.
     */
    private fun getNikeMain() {
        if (G.FirstPageMainItem.isEmpty()) {
            // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread)
            // delivers both callbacks where views may be touched.
            disposables.add(apiInterface.FirstPageMain()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // An empty response only shows the toast, and the progress bar is still hidden
                    // below.
                    if (it.isNotEmpty()) {
                        // Keep the items of this brand and the ones shown for all brands
                        val newList = ArrayList<FirstPageMainItem>()
                        for (i in 0 until it.size) {
                            // Matching ignores case and keeps the response order. For example, the
                            // titles [Nike, Adidas, ALL] give [Nike, ALL].
                            if (it[i].title.equals("Nike", true) || it[i].title.equals("all", true)) {
                                newList.add(it[i])
                            }
                        }
                        val rvAdidas: RecyclerView = view!!.findViewById(R.id.rvAdidas)
                        rvAdidas.setItemViewCacheSize(-1)
                        if (doPlay) {
                            rvAdidas.adapter = NikeFragmentAdapter(newList, rvAdidas.context, "Nike", VideoView::start)
                        } else {
                            rvAdidas.adapter = NikeFragmentAdapter(newList, rvAdidas.context, "Nike", VideoView::pause)
                        }
                        rvAdidas.adapter!!.notifyDataSetChanged()
                        rvAdidas.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                    } else {
                        G.toast("موردی یافت نشد")
                    }
                    // The progress bar is hidden after any successful response, whether or not
                    // items were found.
                    view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility = View.GONE
                },{
                    // On failure the bar is hidden if present and the stack trace is printed. The
                    // user sees no toast.
                    if (view!!.findViewById<ProgressBar>(R.id.pbAdidas) != null) {
                        view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility = View.GONE
                    }
                    it.printStackTrace()
                }))
        } else {
            // The cache path applies the same filter to G.FirstPageMainItem without a request, and
            // it leaves the progress bar as it is.
            val newList = ArrayList<FirstPageMainItem>()
            for (i in 0 until G.FirstPageMainItem.size) {
                if (G.FirstPageMainItem[i].title.equals("Nike", true) || G.FirstPageMainItem[i].title.equals(
                        "all",
                        true
                    )
                ) {
                    newList.add(G.FirstPageMainItem[i])
                }
            }
            val rvAdidas: RecyclerView = view!!.findViewById(R.id.rvAdidas)
            rvAdidas.setItemViewCacheSize(-1)
            if (doPlay) {
                // getNikeMain runs on the main thread (the "SettingUp" timer posts there), so
                // runOnUiThread runs the adapter work at once.
                activity!!.runOnUiThread {
                    rvAdidas.adapter = NikeFragmentAdapter(newList, rvAdidas.context, "Nike", VideoView::start)
                    rvAdidas.adapter!!.notifyDataSetChanged()
                    rvAdidas.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                }
            } else {
                activity!!.runOnUiThread {
                    rvAdidas.adapter = NikeFragmentAdapter(newList, rvAdidas.context, "Nike", VideoView::pause)
                    rvAdidas.adapter!!.notifyDataSetChanged()
                    rvAdidas.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                }
            }

        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment NikeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            NikeFragment().apply {
                // Both values go into the fragment's arguments so that onCreate can read them.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
