/*
 * Shows the first-page items whose title is "Pony" or "all" in a RecyclerView. The data comes from
 * the shared list G.FirstPageMainItem, or, when that list is empty, from the APIInterface
 * FirstPageMain call, which runs on an io scheduler and is observed on the main thread.
 * getPonyMain runs on every onStart, and again 200 ms after setUserVisibleHint(true) sets doPlay.
 * doPlay decides whether the callback given to the adapter calls start or pause. The network
 * subscription sits in a CompositeDisposable that onDestroyView clears, so its handlers do not run
 * after the view is gone.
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
import com.priremex.palgb.adapters.brandTabAdapter.PonyFragmentAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Timer
import kotlin.concurrent.schedule

/**
 * Bundle keys that newInstance writes and onCreate reads back; either value stays null when its
 * key is absent.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 */
class PonyFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Created once per fragment instance and used only when the shared list is empty.
     */
    val apiInterface = APIInterface.Factory.create()
    /**
     * Cleared in onDestroyView, because the success and error handlers dereference view with !!.
     */
    private val disposables = CompositeDisposable()
    var isVisibles = false
    /**
     * Set true by setUserVisibleHint and never reset in this class; getPonyMain reads it when it
     * picks the adapter callback.
     */
    var doPlay=false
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
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_adidas, container, false)
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStart() {
        super.onStart()
        // This runs whatever the visibility, so doPlay can still be false here and the pause
        // callback is used.
        getPonyMain()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            Log.e("visible nike", "amad")
            // Set before the delayed reload so that the rebuilt adapter gets the start callback.
            doPlay=true
            // The timer fires after 200 ms on its own background thread and hands getPonyMain to
            // the main thread, which runs it while the view exists.
            Timer("SettingUp", false).schedule(200) {
                activity?.runOnUiThread { if (view != null) getPonyMain() }
            }

        }
    }

    /**
     * Filters items to titles equal to "Pony" or "all", ignoring case, and binds them to rvAdidas
     * with a new adapter; titles [Nike, PONY, All] give [PONY, All].
     */
    private fun getPonyMain() {

        // An empty shared list triggers an API request; a non-empty one is reused without a
        // request.
        if (G.FirstPageMainItem.isEmpty()) {
            disposables.add(apiInterface.FirstPageMain().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({
                    // An empty response shows a toast instead of building an adapter.
                    if (!it.isEmpty()) {
                        val posst = ArrayList<FirstPageMainItem>()

                        for (i in 0..it!!.size - 1) {

                            // This is whole-string equality, so "pony" and "ALL" match but "Pony
                            // shoes" does not.
                            if (it!!.get(i).title.equals("Pony", ignoreCase = true) || it!!.get(i).title.equals("all", ignoreCase = true)) {
                                posst.add(it.get(i))
                            }
                        }
                        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvAdidas)
                        recyclerView.setItemViewCacheSize(-1)
                        // Callback choice: start() once the fragment has been shown to the user,
                        // pause() otherwise.
                        if (doPlay) {
                            recyclerView.adapter =
                                PonyFragmentAdapter(
                                    posst,
                                    recyclerView.context,
                                    "Pony"
                                ) {
                                    it.start()
                                }
                        } else {
                            recyclerView.adapter =
                                PonyFragmentAdapter(
                                    posst,
                                    recyclerView.context,
                                    "Pony"
                                ) {
                                    it.pause()
                                }
                        }
                        recyclerView.adapter!!.notifyDataSetChanged()
                        recyclerView.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)

                    } else {

                        G.toast("موردی یافت نشد")
                    }
                    // The progress bar is hidden after any successful response, empty or not.
                    view!!.findViewById<ProgressBar>(R.id.pbAdidas).setVisibility(View.GONE);

                }, { error->
                    if (view!!.findViewById<ProgressBar>(R.id.pbAdidas) != null) {
                        view!!.findViewById<ProgressBar>(R.id.pbAdidas).setVisibility(
                            View.GONE
                        );
                    }
                    // Failures are only logged, and the list keeps whatever adapter it had.
                    error.printStackTrace()
                }))
        } else {
            // This branch applies the same filter to the shared list synchronously, without a
            // network call.
            val posst = ArrayList<FirstPageMainItem>()

            for (i in 0..G.FirstPageMainItem.size - 1) {

                if (G.FirstPageMainItem.get(i).title.equals("Pony", ignoreCase = true) || G.FirstPageMainItem.get(i).title.equals("all", ignoreCase = true)) {
                    posst.add(G.FirstPageMainItem.get(i))
                }
            }
            val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvAdidas)
            recyclerView.setItemViewCacheSize(-1)
            if (doPlay) {
                // The cached branch runs on the UI thread (the timer posts there), so runOnUiThread
                // runs the adapter changes at once.
                activity!!.runOnUiThread {
                    recyclerView.adapter = PonyFragmentAdapter(posst, recyclerView.context, "Pony") {
                        it.start()
                    }
                    recyclerView.adapter!!.notifyDataSetChanged()
                    recyclerView.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                }
            } else {
                activity!!.runOnUiThread {
                    recyclerView.adapter = PonyFragmentAdapter(posst, recyclerView.context, "Pony") {
                        it.pause()
                    }
                    recyclerView.adapter!!.notifyDataSetChanged()
                    recyclerView.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                }
            }
        }
    }

    companion object {
        /**
         * Stores both params in the arguments Bundle, which onCreate reads; the Bundle survives
         * when the fragment is recreated.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PonyFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
