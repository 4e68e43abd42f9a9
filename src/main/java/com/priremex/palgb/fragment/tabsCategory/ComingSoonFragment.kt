/*
 * Shows the list from the comingsoon request as a two-column grid in a tab, falling back to an
 * empty-state layout when no items come back. Creating the view stores its root in v, resets
 * notify and starts loadData. loadData fetches on an io thread and changes the grid, the
 * empty-state layout and the spinner on the main thread. Resumes after the first one for a view
 * redraw the ComingSoonAdapter already set. Destroying the view disposes the request, so its
 * callbacks do not outlive the layout.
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
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.ComingSoonAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.NewProducts
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Keys that tie the Bundle built in newInstance to the values read in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ComingSoonFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ComingSoonFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null


    /**
     * Root view kept from onCreateView; all later lookups of the grid, spinner and empty-state
     * layout go through it.
     */
    lateinit var v:View


    // false until the first resume after the view is created, so that resume does not refresh the list
    var notify:Boolean? =null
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
        // Only a resume after the first one for the current view redraws; with no adapter set yet,
        // the safe cast and safe call skip the redraw.
        if (notify == true){
            (v.findViewById<RecyclerView>(R.id.rvComingSoon).adapter as? ComingSoonAdapter)?.notifyDataSetChanged()
        }else{
            notify= true
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment

        v = inflater.inflate(R.layout.fragment_coming_soon, container, false)

        // Set on every new view, so the resume that directly follows creation only flips notify to
        // true.
        notify = false
        loadData()



        return v
    }

    override fun onDestroyView() {
        // Disposing here ends the subscription before super tears down the view, so no callback
        // can change widgets of a discarded layout.
        disposable?.dispose()
        super.onDestroyView()
    }



    private fun loadData() {
        val service = APIInterface.create().comingsoon()

        // The request executes on the io scheduler, while both callbacks are delivered on the main
        // thread because they change views.
        disposable = service.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(

                        {
                            // Logs the number of items received at error level under the tag
                            // comingsoon, e.g. 0 for an empty response.
                            Log.e("comingsoon", it.size.toString())

                            v.findViewById<ProgressBar>(R.id.pbComingSoon).visibility = View.VISIBLE

                                // A non-empty list hides rlComingSoon and fills the grid, so 7
                                // items give 4 rows with one item in the last row; an empty list
                                // shows rlComingSoon instead. The spinner is hidden in both
                                // branches.
                                if (it.size > 0) {
                                    v.findViewById<RelativeLayout>(R.id.rlComingSoon).visibility = View.GONE

                                    v.findViewById<RecyclerView>(R.id.rvComingSoon).layoutManager = GridLayoutManager(v.findViewById<RecyclerView>(R.id.rvComingSoon).context, 2)
                                    // Each response gets a new adapter, and that adapter is the
                                    // only holder of the list that onResume later redraws.
                                    v.findViewById<RecyclerView>(R.id.rvComingSoon).adapter = ComingSoonAdapter(it, v.findViewById<RecyclerView>(R.id.rvComingSoon).context)


                                    v.findViewById<ProgressBar>(R.id.pbComingSoon).visibility = View.GONE
                                } else {
                                    v.findViewById<RelativeLayout>(R.id.rlComingSoon).visibility = View.VISIBLE
                                    v.findViewById<ProgressBar>(R.id.pbComingSoon).visibility = View.GONE
                                }

                        },

                        {

                            // On any error the spinner is hidden, a short toast is shown and the
                            // stack trace is printed, while the grid and the empty-state layout
                            // keep their current state.
                            v.findViewById<ProgressBar>(R.id.pbComingSoon).visibility = View.GONE

                            Toast.makeText(
                                    G.context,
                                    "لیست خالی میباشد",
                                    Toast.LENGTH_SHORT
                            ).show()
                            it.printStackTrace()
                        }
                )


    }


    companion object {

        /**
         * Places both strings in the arguments Bundle, which is kept when the fragment is
         * re-created, so onCreate can read them again.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ComingSoonFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
