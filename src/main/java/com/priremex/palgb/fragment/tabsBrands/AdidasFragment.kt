/*
 * Shows an Adidas brand tab: a fragment that fills the rvAdidas list with items titled Adidas with
 * type "1" or titled all. getAdidasMain is the single loading path. It is called from onStart, and
 * also 200 ms after the tab becomes visible, from a Timer that posts back to the main thread. When
 * G.FirstPageMainItem is empty it fetches FirstPageMain through apiInterface and builds the list
 * in the main-thread callback; otherwise it filters G.FirstPageMainItem at once. Requests are held
 * in disposables, which onDestroyView clears, and doPlay picks whether the adapter callback starts
 * or pauses its items.
 */
package com.priremex.palgb.fragment.tabsBrands

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.brandTabAdapter.AdidasFragmentAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Timer
import java.util.TimerTask

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class AdidasFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null
    private var doShow:Boolean = true
    /**
     * Read only when an adapter is built: true hands the adapter a callback that calls start(),
     * false one that calls pause(); changing it later leaves the current adapter as it is until
     * the next load.
     */
    var doPlay:Boolean = false
    val apiInterface = APIInterface.create()
    /**
     * Holds the FirstPageMain subscriptions so that onDestroyView can cancel all pending ones in
     * one call.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are set only when the fragment is built through newInstance; otherwise both
        // params stay null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        Log.e("life" , "onCreate")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v= inflater.inflate(R.layout.fragment_adidas, container, false)
        Log.e("life" , "oncreateView")
        return v
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        Log.e("life" , "onAttach")
    }

    override fun onResume() {
        super.onResume()
        Log.e("life" , "resome")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.e("life" , "onActivityCreated")
    }

    override fun onStart() {
        super.onStart()
        Log.e("life" , "start")
        // Runs on every start, so coming back to the screen rebuilds the adapter; when
        // G.FirstPageMainItem has items, no request is made.
        getAdidasMain()
    }

    override fun onPause() {
        super.onPause()
        Log.e("life" , "onPause")
    }

    override fun onStop() {
        super.onStop()
        Log.e("life" , "onStop")
    }

    override fun onDestroyView() {
        // Cleared before the view goes, so a late response cannot reach the callbacks, which
        // dereference view; clear, unlike dispose, keeps the container usable for requests made
        // from a recreated view.
        disposables.clear()
        super.onDestroyView()
        Log.e("life" , "onDestroView")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.e("life" , "onDestroy")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The pager can report visibility before onCreateView has run, which is why the delayed
        // call checks view before loading.
        if (isVisibleToUser){
            Log.e("life " , "amad")
            val timer = Timer("SettingUp", false)
            // 200 ms later this Timer's own thread hands getAdidasMain to the main thread, which
            // runs it while the view exists. onStart also calls it, so a visible tab can load twice.
            timer.schedule(object : TimerTask() {
                override fun run() {
                    activity?.runOnUiThread { if (view != null) getAdidasMain() }
                }
            }, 200L)
        }
    }

    private fun getAdidasMain(){
        // An empty G.FirstPageMainItem sends the request; any item in it skips the network, and
        // the list is filtered from it instead.
        if (G.FirstPageMainItem.isEmpty()){
            // subscribeOn puts the call on an io thread wherever it sits in the chain, while
            // observeOn delivers both callbacks on the main thread, so they may touch views.
            disposables.add(apiInterface.FirstPageMain()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ posts ->
                    Log.e("posty" , "all" )
                    // An empty response builds no adapter; it only shows a short toast and hides
                    // the progress bar.
                    if (posts.isNotEmpty()){
                        Log.e("posty" , "emptyy" )
                        val posst = ArrayList<FirstPageMainItem>()
                        // Example: title and type pairs (ADIDAS,1), (Adidas,2), (All,5) keep the
                        // first and third. The Adidas match ignores case but needs type "1", while
                        // an all title is kept with any type; the order of posts is preserved.
                        for (p in posts.indices){
                            if (posts[p].title.equals("Adidas",true) && posts[p].type=="1"){
                                posst.add(posts[p])
                                Log.e("adidas shoes :2=" , posst.toString())
                            }
                            else if (posts[p].title.equals("all",true))  {
                                posst.add(posts[p])
                                Log.e("adidas shoes :2=" , posst.toString())
                            }
                        }
                        Log.e("first => " , posts.toString())
                        val rvAdidas = view!!.findViewById<RecyclerView>(R.id.rvAdidas)
                        rvAdidas.setItemViewCacheSize(-1)

                        Log.e("posty" , "befor if" )
                        if (doPlay){
                            Log.e("posty" , "in if" )

                            rvAdidas.adapter= AdidasFragmentAdapter(posst, rvAdidas.context,"Adidas") { x->x.start() }
                        }
                        else{
                            Log.e("posty" , "in else" )

                            rvAdidas.adapter= AdidasFragmentAdapter(posst, rvAdidas.context,"Adidas") { x->x.pause() }

                        }
                        view!!.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                        rvAdidas.adapter!!.notifyDataSetChanged()
                        // The progress bar is hidden here and in the empty and error paths; the
                        // branch that filters G.FirstPageMainItem never touches it.
                        view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility= View.GONE
                    }
                    else{
                        Log.e("posty" , "else empty" )
                        Toast.makeText(context, "موردی یافت نشد", Toast.LENGTH_SHORT).show()
                        view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility= View.GONE
                    }

                },{ error ->
                    Log.e("posty" , "error" )
                    Log.e("posty" , "error  ->"+error.message + "   "+error.localizedMessage )
                    if (view!!.findViewById<ProgressBar>(R.id.pbAdidas)!=null) {
                        view!!.findViewById<ProgressBar>(R.id.pbAdidas).visibility= View.GONE
                    }
                    error.printStackTrace()
                }))
        }
        else{
            Log.e("posty" , "emptyyy" )
            val posst = ArrayList<FirstPageMainItem>()
            // Same filter as the network branch, applied to the list already held in
            // G.FirstPageMainItem; an empty result still sets an adapter with no rows.
            for (p in G.FirstPageMainItem.indices){
                // Reset on each pass and used only for logging, so it never holds more than one
                // id.
                var id= ""
                if (G.FirstPageMainItem[p].title.equals("Adidas",true) && G.FirstPageMainItem[p].type=="1"){
                    posst.add(G.FirstPageMainItem[p])
                    id+=G.FirstPageMainItem[p].id
                    Log.e("adidas shoes2 :1=" , id)
                }
                else if (G.FirstPageMainItem[p].title.equals("all",true))  {
                    posst.add(G.FirstPageMainItem[p])
                    id+=G.FirstPageMainItem[p].id
                    Log.e("adidas shoes2 :1=" , id)
                }
            }
            Log.e("adidas shoes2 :=" , posst.size.toString())

            Log.e("first => " , G.FirstPageMainItem.toString())
            val rvAdidas = view!!.findViewById<RecyclerView>(R.id.rvAdidas)
            rvAdidas.setItemViewCacheSize(-1)

            Log.e("posty" , "befor if" )
            if (doPlay){
                // This branch runs on the main thread (the timer posts its reload there), so
                // runOnUiThread runs the adapter changes at once.
                activity!!.runOnUiThread{
                    rvAdidas.adapter= AdidasFragmentAdapter(posst, rvAdidas.context,"Adidas") { x->x.start() }
                    view!!.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                    rvAdidas.adapter!!.notifyDataSetChanged()
                }
                Log.e("posty" , "in if" )

            }
            else{
                Log.e("posty" , "in else" )
                activity!!.runOnUiThread {
                    rvAdidas.adapter= AdidasFragmentAdapter(posst, rvAdidas.context,"Adidas") { x->x.pause() }
                    view!!.findViewById<RecyclerView>(R.id.rvAdidas).setHasFixedSize(true)
                    rvAdidas.adapter!!.notifyDataSetChanged()
                }

            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            AdidasFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
