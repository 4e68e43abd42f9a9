/*
 * Runs a search from the text field or from a "SearchWord" extra and shows the results in a
 * two-column grid. onCreate wires the search button and the keyboard action to search. Both check
 * for non-blank text and hide the keyboard first. search shows the progress bar, runs the
 * APIInterface call on an IO thread and handles the reply on the main thread. It hides the bar
 * again on both the success and the error path.
 */
package com.priremex.palgb.activitys

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.MainSearchAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.SearchModellItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class SearchActivity : AppCompatActivity() {

    private var mSearchView: EditText? = null
    /**
     * Built once per activity instance through the factory and reused by every search call.
     */
    val apiInterface: APIInterface = APIInterface.Factory.create()

    /**
     * Wrapping the base context with Calligraphy lets its font handling apply to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        val bundle = intent.extras

        // Forces left-to-right layout on the root, whatever the device locale.
        ViewCompat.setLayoutDirection(findViewById<LinearLayout>(R.id.root), ViewCompat.LAYOUT_DIRECTION_LTR)
        mSearchView = findViewById(R.id.floating_search_view)
        // The bar starts hidden and only search makes it visible.
        findViewById<ProgressBar>(R.id.pbKid).visibility = ProgressBar.GONE
        findViewById<ImageView>(R.id.Back_icon).setOnClickListener {
            onBackPressed()
        }
        // The extra is searched as given, with no trim or blank check, unlike the button and
        // keyboard paths.
        if (bundle?.getString("SearchWord") != null) {
            val word = bundle.getString("SearchWord")
            search(word)
        }
        findViewById<ImageView>(R.id.imgSearch).setOnClickListener {

            // The trim only decides emptiness, so the untrimmed text is sent; " abc " is searched
            // with its spaces.
            if (mSearchView!!.text.toString().trim().length != 0) {
                hideKeyboard(this)
                search(mSearchView!!.text.toString())
            } else {
                hideKeyboard(this)
                Toast.makeText(this, "متن جستجو خالی می باشد", Toast.LENGTH_SHORT).show()

            }
        }
        // Returns true for every editor action, so the event is always consumed, even when the
        // text was blank and only a toast was shown.
        mSearchView!!.setOnEditorActionListener { v, actionId, event ->
            if (mSearchView!!.text.toString().trim().length != 0) {
                hideKeyboard(this)
                search(mSearchView!!.text.toString())
            } else {
                hideKeyboard(this)
                Toast.makeText(this, "متن جستجو خالی می باشد", Toast.LENGTH_SHORT).show()
            }
            true
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    override fun onResume() {
        super.onResume()
        G.Activity = this
        try {
            // Refreshes the existing rows when the activity comes back to the front.
            findViewById<RecyclerView>(R.id.rvSearch).adapter!!.notifyDataSetChanged()
        } catch (e: NullPointerException) {
            // no adapter is set until a search has returned results
        }

    }

    private fun search(q: String) {
        val progressBar = findViewById<ProgressBar>(R.id.pbKid)
        progressBar.visibility = ProgressBar.VISIBLE
        // subscribeOn moves the request to the IO scheduler, and observeOn delivers both callbacks
        // on the main thread so they can touch views.
        apiInterface.Search(q).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(Consumer<List<SearchModellItem>> { SearchList->
            Log.e("search: ", SearchList.toString())
            if (SearchList.size > 0) {
                val rvSearch = findViewById<RecyclerView>(R.id.rvSearch)
                // Each non-empty reply installs a fresh layout manager and adapter, replacing any
                // earlier results.
                rvSearch.layoutManager = GridLayoutManager(this, 2)
                rvSearch.setAdapter(MainSearchAdapter(SearchList, this, { G.cardCount++ }))
                rvSearch.adapter!!.notifyDataSetChanged()
            } else {
                // An empty list leaves earlier results on screen and only shows a message.
                G.toast("موردی یافت نشد")
            }
            progressBar.visibility = ProgressBar.GONE
        },
                Consumer<Throwable> { throwable ->
                    Log.e("search: error ", throwable.localizedMessage+"     "+throwable.message)
                    // The error path also hides the bar, so the progress bar never stays visible
                    // after a failed request.
                    progressBar.visibility = ProgressBar.GONE
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    throwable.printStackTrace() } )


    }

}
