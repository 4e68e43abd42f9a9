/*
 * Shows a two-column grid of the products that the API returns for the brand "Adidas".
 * onCreateView inflates the layout into v, resets notify and calls loadData. The request runs on
 * io and its result is handled on the main thread, either setting a SearchAdapter on rvAdidasy or
 * showing a toast when the list is empty. disposable holds the subscription until onDestroyView
 * disposes it. onResume re-notifies the adapter on every resume except the first one after the
 * view is created.
 */
package com.priremex.palgb.fragment.tabsCategory

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.SearchAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_adidasy.*
import kotlinx.android.synthetic.main.fragment_adidasy.view.*

import kotlin.jvm.JvmStatic

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AdidasyFragment: Fragment() {

    /**
     * Assigned in onCreateView; onResume reads rvAdidasy through it, while loadData's callbacks
     * use the fragment-level lookups instead.
     */
    lateinit var v: View

    private var param1: String? = null
    private var param2: String? = null
    var notify : Boolean? = null
    // The list request started by onCreateView, disposed when its view goes.
    private var disposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    /**
     * Because v is always assigned before the first resume, the lookup here cannot hit an
     * uninitialized v; before data arrives the adapter is null and the safe cast makes the call a
     * no-op.
     */
    override fun onResume() {
        super.onResume()
        // Refresh the list on later resumes, not on the first one
        if (notify==true)
            (v.rvAdidasy.adapter as SearchAdapter?)?.notifyDataSetChanged()
        else
            notify = true
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {

        v = inflater.inflate(R.layout.fragment_adidasy, container, false)
        // Resets the flag so the resume that follows each new view only sets it to true.
        notify = false
        loadData()

        return v
    }

    override fun onDestroyView() {
        // Disposing first keeps a late response from running its callbacks after the view is gone.
        disposable?.dispose()
        super.onDestroyView()
    }


    private fun loadData() {

        // The brand argument is fixed, so every instance issues the same query; subscribeOn moves
        // the call to io, and observeOn brings both callbacks to the main thread.
        disposable = APIInterface.create().Brand("Adidas")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ brands ->

                    if (brands.isNotEmpty()) {
                        // This callback runs after onCreateView has returned, so rvAdidasy is
                        // found through the fragment's view and is not read from v.
                        with(rvAdidasy) {
                            layoutManager = GridLayoutManager(context, 2)
                            SearchAdapter(brands, context)
                            adapter = SearchAdapter(brands, context)

                        }
                        (rvAdidasy.adapter as SearchAdapter).notifyDataSetChanged()
                    } else
                        G.toast("موردی یافت نشد")

                    // Hidden after both outcomes: for a non-empty list a grid is shown, and for an
                    // empty one a G.toast message is shown.
                    pbAdidasy.visibility = View.GONE
                }) { throwable ->
                    pbAdidasy.visibility = View.GONE
                    // On failure the progress bar is hidden, a short toast is shown through
                    // G.context, and the stack trace is printed.
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    throwable.printStackTrace()
                }
    }

    companion object {

        /**
         * Stores both strings in arguments so that onCreate restores param1 and param2 whenever
         * the fragment is created.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                AdidasyFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
