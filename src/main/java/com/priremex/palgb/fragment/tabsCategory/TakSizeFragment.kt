/*
 * Shows a two-column grid of items from APIInterface.takSize(), or a separate empty-state layout
 * when the list is empty. onCreateView inflates v and starts the request, which runs on an I/O
 * thread with its callbacks on the main thread. onResume refreshes the adapter on every resume
 * except the first after a view is created.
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
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.TakSizeAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_tak_size.view.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class TakSizeFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    /**
     * Root view from onCreateView. onResume and the request callbacks read child views through it,
     * so it must be set before either of them runs.
     */
    lateinit var v: View
    /**
     * It is null before any view exists, false right after onCreateView, and true after the first
     * onResume, so only later resumes refresh the grid.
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
            (v.rvTakSize.adapter as TakSizeAdapter?)?.notifyDataSetChanged()
        } else {
            notify = true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        v = inflater.inflate(R.layout.fragment_tak_size, container, false)
        notify = false
        loadData()

        return v
    }

    override fun onDestroyView() {
        // Disposing before super stops a result that arrives later from touching the old layout
        // through v.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun loadData() {
        val apiInterface = APIInterface.create()
        // subscribeOn applies to the subscription wherever it sits in the chain, so the call runs
        // on the I/O pool, while observeOn delivers both callbacks on the main thread.
        disposable = apiInterface.takSize()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ data ->
                Log.e("taksize", data.size.toString())


                v.pbTakSize.visibility = View.VISIBLE

                // A non-empty list hides the empty-state layout and builds the grid, and an empty
                // list shows that layout instead. Both paths end with the progress bar hidden.
                if (data.size > 0) {
                    v.rlNoTakSize.visibility = View.GONE
                    val rv: RecyclerView = v.rvTakSize
                    rv.layoutManager = GridLayoutManager(rv.context, 2)
                    rv.adapter = TakSizeAdapter(data, rv.context)

                    v.pbTakSize.visibility = View.GONE
                } else {
                    v.rlNoTakSize.visibility = View.VISIBLE
                    v.pbTakSize.visibility = View.GONE
                }
            }, {
                // On error the grid gets no adapter, and the toast uses the application context
                // from G.
                v.pbTakSize.visibility = View.GONE

                Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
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
         * @return A new instance of fragment TakSizeFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            TakSizeFragment().apply {
                // The values stored here are read back into param1 and param2 in onCreate, and the
                // framework keeps them when it recreates the fragment.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
