/*
 * Loads the "Reebok" brand list and shows it in a two-column grid. onCreateView inflates the
 * layout, keeps it in v, resets notify to false and calls loadData. loadData asks APIInterface for
 * the list on an IO thread and handles the reply on the main thread. A non-empty reply installs a
 * SearchAdapter, an empty one shows a toast, and either way the progress bar is hidden.
 * onDestroyView disposes the request so its callbacks cannot reach a view that no longer exists.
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
import com.priremex.palgb.adapters.SearchAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.SearchModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_reeboky.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ReebokyFragment : Fragment() {
    /**
     * Set in onCreateView and read by onResume; as a lateinit it throws if read before the first
     * onCreateView.
     */
    lateinit var v:View
    /**
     * Null before any view exists, false right after onCreateView and true after the first resume;
     * only true triggers a redraw.
     */
    var notify: Boolean? = null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null

    private var param1: String? = null
    private var param2: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }
    override fun onResume() {

        super.onResume()
        // Example: the first resume after onCreateView sees false, flips it to true and leaves the
        // pending reply to fill the grid; returning later sees true and redraws the existing
        // adapter.
        if (notify==true){

            (v.rvReeboky.adapter as SearchAdapter?)?.notifyDataSetChanged()
        }else{
            notify = true
        }

    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_reeboky, container, false)
        notify = false
        loadData()
        return v
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun loadData() {
        // subscribeOn runs Brand on the io scheduler, and observeOn delivers both consumers on the
        // main thread, which they need because they touch views.
        disposable = APIInterface.Factory.create().Brand("Reebok")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(Consumer<List<SearchModel>> { searchModels ->
                if (searchModels.isNotEmpty()) {
                    // The grid is only configured for a non-empty reply, so an empty reply leaves
                    // the list without an adapter.
                    view!!.rvReeboky.layoutManager =
                        GridLayoutManager(view!!.rvReeboky.context, 2)
                    SearchAdapter(searchModels, view!!.rvReeboky.context)
                    view!!.rvReeboky.adapter =
                        SearchAdapter(searchModels, view!!.rvReeboky.context)
                    (view!!.rvReeboky.adapter as SearchAdapter).notifyDataSetChanged()
                } else G.toast("موردی یافت نشد")
                // Runs after either branch, so the spinner stops whether the grid was filled or
                // the toast was shown.
                view!!.pbReeboky.visibility = View.GONE
            }, Consumer {
                // A failed request also stops the spinner, then logs the message and shows a
                // toast.
                view!!.pbReeboky.visibility = View.GONE
                Log.e("search: error ", it.localizedMessage + "     " + it.message)
                Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                it.printStackTrace()
            })
    }


    companion object {

        /**
         * Stores both strings in the arguments bundle, which onCreate reads back, including after
         * the system recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ReebokyFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
