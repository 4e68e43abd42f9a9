/*
 * Loads the list returned by formen into a two-column grid of FormenAdapter items. onCreateView
 * inflates the layout, resets notify and starts the request through the apiInterface field, with
 * results delivered on the main thread. Views are reached through the fragment's synthetic
 * properties, which resolve against the view onCreateView returned. Later resumes refresh the
 * adapter, and onDestroyView disposes the pending request.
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
import com.priremex.palgb.adapters.categoryTabAdapter.FormenAdapter
import com.priremex.palgb.app.G

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_men.*

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class MenFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    /**
     * False right after onCreateView and true from the first onResume that follows. Only while it
     * is true does onResume redraw the list.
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

    /**
     * Created once, when the fragment instance is constructed, and reused by every getMen call.
     */
    val apiInterface: APIInterface = APIInterface.create()
    override fun onResume() {
        super.onResume()

        // If the request is still running there is no adapter yet. The nullable cast then yields
        // null and the refresh is skipped.
        if (notify==true){
            (rvMenf.adapter as FormenAdapter?)?.notifyDataSetChanged()
        }
        else{
            notify =true
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v: View = inflater.inflate(R.layout.fragment_men, container, false)
        notify=false
        getMen()
        return v
    }

    override fun onDestroyView() {
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun getMen() {
        // Work runs on the io scheduler and callbacks on the main thread. On success the adapter
        // is installed and pbMenf hidden whether or not the list has items.
        disposable = apiInterface.formen().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    rvMenf.layoutManager = GridLayoutManager(rvMenf.context, 2)
                    rvMenf.adapter = FormenAdapter(it, rvMenf.context)
                    pbMenf.visibility = View.GONE
                }, {
                    // pbMenf resolves through the fragment's current view, so it is null-checked
                    // before being hidden. The toast and stack trace follow in either case.
                    if (pbMenf != null) {
                        pbMenf.visibility = View.GONE
                    }
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    it.printStackTrace()
                })
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * MenFragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment MenFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MenFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
