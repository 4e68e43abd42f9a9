/*
 * Shows the list from the clothProduct request as a two-column grid in a tab, or an empty-state
 * layout when that list is empty. onCreateView inflates the layout into v, resets notify and calls
 * loadData. loadData runs the request on an io thread and updates the views through v on the main
 * thread. onResume redraws the existing ClothAdapter only after the first resume for the current
 * view. onDestroyView disposes the request so its callbacks end together with the view.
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
import com.priremex.palgb.adapters.categoryTabAdapter.ClothAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.Cloth
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A simple [Fragment] subclass.
 * Use the [ClothFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class ClothFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null


    /**
     * Root of the current layout; both request callbacks and onResume find their views through it
     * rather than through view.
     */
    lateinit var v: View

    // false until the first resume after the view is created, so that resume does not refresh the list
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
        // Runs only on resumes after the first one for this view; the safe cast makes it do
        // nothing while no ClothAdapter has been set yet.
        if (notify == true){
            (v.findViewById<RecyclerView>(R.id.rvCloth).adapter as? ClothAdapter)?.notifyDataSetChanged()
        }else{
            notify= true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        v = inflater.inflate(R.layout.fragment_cloth, container, false)

        // Cleared for each new view, so the first resume after creation only sets notify and does
        // not redraw.
        notify = false
        loadData()

        return v

    }

    override fun onDestroyView() {
        // Stops a request still in flight, so its callbacks do not update widgets of a view that
        // has been torn down.
        disposable?.dispose()
        super.onDestroyView()
    }

    private fun loadData() {
        val service = APIInterface.create().clothProduct()

        // The request runs on the io scheduler, and its result or error is delivered on the main
        // thread, where the widgets below may be changed.
        disposable = service.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(

                        {
                            // Logs the item count at error level under the tag Cloth, for example
                            // 0 when the response is empty.
                            Log.e("Cloth", it.size.toString())

                                v.findViewById<ProgressBar>(R.id.pbCloth).visibility = View.VISIBLE

                                // With items, the empty-state layout rlCloth is hidden and the
                                // grid is filled, so 5 items give 3 rows with the last row half
                                // full; with none, rlCloth is shown instead. Either way the
                                // spinner ends hidden.
                                if (it.size > 0) {
                                    v.findViewById<RelativeLayout>(R.id.rlCloth).visibility = View.GONE

                                    v.findViewById<RecyclerView>(R.id.rvCloth).layoutManager = GridLayoutManager(v.findViewById<RecyclerView>(R.id.rvCloth).context, 2)
                                    // A new adapter is built from each response and becomes the
                                    // only holder of the list that onResume later redraws.
                                    v.findViewById<RecyclerView>(R.id.rvCloth).adapter = ClothAdapter(it, v.findViewById<RecyclerView>(R.id.rvCloth).context)


                                    v.findViewById<ProgressBar>(R.id.pbCloth).visibility = View.GONE
                                } else {
                                    v.findViewById<RelativeLayout>(R.id.rlCloth).visibility = View.VISIBLE
                                    v.findViewById<ProgressBar>(R.id.pbCloth).visibility = View.GONE
                                }

                        },

                        {

                            // Any error hides the spinner, shows a short toast and prints the
                            // stack trace, without changing the grid or the empty-state layout.
                            v.findViewById<ProgressBar>(R.id.pbCloth).visibility = View.GONE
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
         * Stores both strings in the arguments Bundle, which survives re-creation of the fragment,
         * so onCreate can read them again.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ClothFragment().apply {
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }
}
