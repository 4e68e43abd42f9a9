/*
 * Shows the products returned by the Brand request for "Asics" as a two-column grid inside a tab.
 * onCreateView inflates the layout, resets notify and calls loadData. loadData runs the request on
 * an io thread and fills the RecyclerView on the main thread, hiding the progress bar whether the
 * request succeeds or fails. On later resumes, onResume redraws the existing adapter instead of
 * fetching again. onDestroyView disposes the pending request so its callbacks do not run after the
 * view is gone.
 */
package com.priremex.palgb.fragment.tabsCategory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.SearchAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.SearchModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AsicsyFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    /**
     * Root of the inflated layout; onResume looks up the grid through it, and onCreateView always
     * sets it before the first resume.
     */
    lateinit var v: View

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
        // True only on resumes after the first one for the current view; the safe cast turns this
        // into a no-op while the request has not yet set a SearchAdapter.
        if (notify == true){
            (v.findViewById<RecyclerView>(R.id.rvAsicsy).adapter as? SearchAdapter)?.notifyDataSetChanged()
        }else{
            notify= true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_asicsyy, container, false)


        // Reset on every new view, so the resume right after creation only arms notify instead of
        // redrawing an adapter that may not exist yet.
        notify = false
        loadData()






        return v
    }

    override fun onDestroyView() {
        // Disposed before super so the subscribe callbacks, which go through view!!, cannot run
        // once the view is destroyed and view returns null.
        disposable?.dispose()
        super.onDestroyView()
    }



    private fun loadData() {
        val service = APIInterface.create().Brand("Asics")

        // observeOn hands results to the main thread for the view work below, while subscribeOn
        // runs the request on the io scheduler; the order of these two calls in the chain does not
        // change which thread each one governs.
        disposable = service.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(

                        {
                            // An empty list leaves the grid without a layout manager or adapter
                            // and only shows a toast; a list of 6 items fills 3 rows of the
                            // 2-column grid.
                            if (it.isNotEmpty()) {
                                view!!.findViewById<RecyclerView>(R.id.rvAsicsy).layoutManager = GridLayoutManager(view!!.findViewById<RecyclerView>(R.id.rvAsicsy).context, 2)
                                SearchAdapter(it, view!!.findViewById<RecyclerView>(R.id.rvAsicsy).context)
                                view!!.findViewById<RecyclerView>(R.id.rvAsicsy).adapter = SearchAdapter(it, view!!.findViewById<RecyclerView>(R.id.rvAsicsy).context)
                                (view!!.findViewById<RecyclerView>(R.id.rvAsicsy).adapter as SearchAdapter).notifyDataSetChanged()
                            } else G.toast("موردی یافت نشد")

                            // Runs after both branches, so the spinner stops whether or not items
                            // came back.
                            view!!.findViewById<ProgressBar>(R.id.pbAsicsy).visibility = View.GONE
                        },

                        {
                            // On any request error, the spinner is hidden, a short toast is shown
                            // and the stack trace is printed; the grid is left untouched.
                            view!!.findViewById<ProgressBar>(R.id.pbAsicsy).visibility = View.GONE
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
         * Puts both strings into the fragment's arguments, which Android keeps when it re-creates
         * the fragment, so onCreate can read them again.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                AsicsyFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
