/*
 * Screen that fetches the discount list and shows it in a two-column grid, reusing the brands
 * layout. onCreate wires the back and search icons and starts the request. search() runs the
 * request on an io thread. On the main thread it then either installs a DiscountAdapter or hides
 * the progress bar and toasts that the list is empty. The notify flag lets onResume skip its first
 * call and refresh the grid on later resumes. The CardFragment.CardInterface callback only logs
 * the count.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.SearchAdapter
import com.priremex.palgb.adapters.categoryTabAdapter.DiscountAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.fragment.CategoryFragment
import com.priremex.palgb.models.Discounts

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class TakhfifActivity : AppCompatActivity(), CardFragment.CardInterface {

    val fm: Fragment = CategoryFragment()
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    val apiInterface = APIInterface.create()
    var adapt: SearchAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brands)

        findViewById<ImageView>(R.id.Back_icon).setOnClickListener {
            onBackPressed()
        }

        notify = false

        findViewById<ImageView>(R.id.Search_appbar).setOnClickListener {
            // An empty SearchWord extra opens SearchActivity with no query.
            startActivity(Intent(this, SearchActivity::class.java).putExtra("SearchWord", ""))
        }

        search()
    }

    var notify: Boolean? = null
    override fun onResume() {
        super.onResume()
        G.Activity = this
        // onCreate sets notify to false, so the first onResume only flips it to true. Each later
        // resume, for example coming back from SearchActivity, redraws the grid. The safe call
        // skips the refresh if no adapter is set yet.
        if (notify == true) {
            findViewById<RecyclerView>(R.id.rvSearch).adapter?.notifyDataSetChanged()
        } else {
            notify = true
        }
    }

    override fun calc(count: Int) {
        Log.e("countActivity", count.toString())
    }

    private fun search() {
        Log.e("Brand*", intent.getStringExtra("Brand"))
        apiInterface.getDiscount().observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(

                Consumer<List<Discounts>> {
                    findViewById<RecyclerView>(R.id.rvSearch).apply {
                        // A new layout manager and adapter are installed on each successful
                        // response; the 2 gives two items per row.
                        layoutManager = GridLayoutManager(context, 2)
                        adapter = DiscountAdapter(it, context)
                    }
                    findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                },
                Consumer<Throwable> {
                    if (findViewById<ProgressBar>(R.id.pbAdidas) != null) {
                        findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                    }
                    // Every failure, whether from the network or from parsing, is reported to the
                    // user as an empty list.
                    Toast.makeText(
                        G.context,
                        "لیست خالی میباشد",
                        Toast.LENGTH_SHORT
                    ).show()
                    it.printStackTrace()
                }
            )
    }
}
