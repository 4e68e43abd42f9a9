/*
 * Fetches the list from APIInterface.forwoman() when its view is created and shows it in a
 * two-column grid, hiding the progress bar on either outcome and showing a toast on error. The
 * request runs on an I/O thread with its callbacks on the main thread, reaches views through
 * Fragment.view, and is disposed in onDestroyView.
 */
package com.priremex.palgb.fragment.tabsCategory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.WomenAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_wemen.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class WemenFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * Built once per fragment instance and reused by each getWomanData call.
     */
    val apiInterface = APIInterface.create()
    /**
     * Goes from null to true at the first onResume and is never reset, because onCreateView here
     * does not set it to false. Every later resume, including the first after a view is recreated,
     * refreshes the adapter if one is set.
     */
    var notify: Boolean? = null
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
        if (notify == true) {
            // the adapter is only set once the list has loaded
            (view!!.rvWemen.adapter as WomenAdapter?)?.notifyDataSetChanged()
        } else {
            notify = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_wemen, container, false)
        getWomanData()

        return view
    }

    override fun onDestroyView() {
        // Disposing first means a late result cannot reach view!! after the view is gone, when it
        // would be null.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun getWomanData() {
        disposable = apiInterface.forwoman()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                // Any list, empty or not, gets a new adapter, and the grid only fills once this
                // runs.
                view!!.rvWemen.layoutManager = GridLayoutManager(view!!.rvWemen.context, 2)
                view!!.rvWemen.adapter = WomenAdapter(it, view!!.rvWemen.context)
                view!!.pbWemen.visibility = View.GONE
            }, {
                // The bar is hidden only if it is found in the current view, while the toast and
                // the stack trace always follow.
                if (view!!.findViewById<ProgressBar>(R.id.pbWemen) != null) {
                    view!!.pbWemen.visibility = View.GONE
                }
                Toast.makeText(G.context, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show()
                it.printStackTrace()
            })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment WemenFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            WemenFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
