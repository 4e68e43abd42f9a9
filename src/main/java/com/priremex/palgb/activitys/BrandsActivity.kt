/*
 * Shows a two-column grid of results for the brand named in the "Brand" intent extra. The list is
 * fetched once from onCreate through APIInterface on an IO thread, and results are delivered on
 * the main thread. Results fill a SearchAdapter on rvSearch, and the view f is hidden whether the
 * request succeeds or fails. The notify flag makes onResume skip the first resume after onCreate
 * and refresh the list on later ones.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import android.widget.Toast

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.SearchAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.fragment.CategoryFragment
import com.priremex.palgb.models.SearchModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_brands.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class BrandsActivity : AppCompatActivity(), CardFragment.CardInterface {
    val fm: Fragment = CategoryFragment()
    var adapt: SearchAdapter? = null
    var notify: Boolean? = null
    val apiInterface: APIInterface = APIInterface.create()
    /**
     * Wraps the base context so Calligraphy can apply its fonts to this activity's views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_brands)
        Back_icon.setOnClickListener {
            onBackPressed()
        }
        notify = false
        // Tapping the app bar opens SearchActivity with an empty search word.
        Search_appbar.setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java)
                    .putExtra("SearchWord", ""))
        }
        search()
    }

    override fun onResume() {
        super.onResume()
        G.Activity = this
        // The first resume follows onCreate; only later resumes refresh the list
        if (notify == true) {
            // If the request has not delivered results yet, adapter is still null and this call
            // does nothing.
            rvSearch.adapter?.notifyDataSetChanged()
        } else
            notify = true
    }

    /**
     * CardFragment.CardInterface callback; here the count is only logged.
     */
    override fun calc(count: Int) {
        Log.e("countActivity", count.toString())
    }


    private fun search() {
        Log.e("Brand-*", intent.getStringExtra("Brand"))
        apiInterface.Brand(intent.getStringExtra("Brand")).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ post: List<SearchModel> ->
                    if (post.isNotEmpty()) {
                        // The layout manager is set only when a non-empty list arrives, so an
                        // empty result leaves rvSearch without one.
                        rvSearch.layoutManager = GridLayoutManager(this, 2)
                        SearchAdapter(post, this)
                        rvSearch.adapter = SearchAdapter(post, this)
                        rvSearch.adapter!!.notifyDataSetChanged()

                    } else {
                        G.toast("موردی یافت نشد")
                    }
                    // f is hidden on both the success and error paths.
                    f.visibility = View.GONE
                }, { t: Throwable ->
                    f.visibility = View.GONE
                    // On failure the list keeps whatever it showed before.
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    t.printStackTrace()
                })
    }

}
