/*
 * Lists products matching a query passed in the launching intent, shown in a two-column grid.
 * onCreate wires the back, cart and search buttons, then, only when the intent carries extras,
 * appends the "query" extra to the product API address and requests that page. A successful result
 * fills rvMen through a FormenAdapter and hides the progress bar; a failure hides it and shows a
 * toast. onResume refreshes the cart badge from the "Cart" JSON in the "data" preferences and
 * records the activity in G.Activity.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import com.minibugdev.drawablebadge.BadgePosition
import com.minibugdev.drawablebadge.DrawableBadge
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.FormenAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class QueryActivity: AppCompatActivity(), CardFragment.CardInterface {
    /**
     * Required by CardFragment.CardInterface; this screen ignores the value.
     */
    override fun calc(Card: Int) {}
    /**
     * Created once when the activity is constructed and reused by queryFirstPage.
     */
    val apiInterface = APIInterface.Factory.create()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_men)

        val btnBack = findViewById<ImageView>(R.id.Back_icon)
        btnBack.setOnClickListener { onBackPressed() }

        val btnCart = findViewById<ImageView>(R.id.btnCart)
        btnCart.setOnClickListener { this.startActivity(Intent(this, CartListActivity::class.java)) }

        val btnSearch = findViewById<ImageView>(R.id.Search_appbar)
        btnSearch.setOnClickListener { this.startActivity(Intent(this, SearchActivity::class.java)) }

        // Without extras no request is made, so the progress bar stays visible and the list stays
        // empty.
        val query = intent.extras
        if (query != null) {
            // The extra is used as the URL's query string, placed directly after the "?".
            queryFirstPage("http://www.shop.example/panel/api/products?" + query.getString("query"))
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
    override fun onResume() {
        super.onResume()
        // Updated on every resume, so G.Activity always refers to the screen in front.
        G.Activity = this
        val btnCart = findViewById<ImageView>(R.id.btnCart)
        if (btnCart != null) {
            G.preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
            // "no Cart" is the fallback when no cart is saved; otherwise the badge counts the
            // entries in "order_items", capped at 99 by maximumCounter.
            val jsonObject = G.preferences.getString("Cart", "no Cart")
            // Show the number of cart items as a badge on the cart icon
            if (jsonObject != "no Cart") {
                val jsonArray = JSONObject("" + jsonObject).getJSONArray("order_items")
                val drawable = DrawableBadge.Builder(this)
                        .drawableResId(R.drawable.cart2)
                        .badgeColor(R.color.badgeColor)
                        .badgeSize(R.dimen.badge_size)
                        .badgePosition(BadgePosition.TOP_RIGHT)
                        .textColor(R.color.textColor)
                        .showBorder(false)
                        .badgeBorderColor(R.color.borderColor)
                        .badgeBorderSize(R.dimen.badge_border_size)
                        .maximumCounter(99)
                        .build()
                        .get(jsonArray.length())
                btnCart.setImageDrawable(drawable)
            } else
                btnCart.setImageDrawable(resources.getDrawable(R.drawable.cart2))
        }
    }

    private fun queryFirstPage(query: String){
        // The argument is the full request URL, not just the query part.
        apiInterface.QueryFirstPage(query)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The grid and adapter are attached only once results arrive.
                    findViewById<RecyclerView>(R.id.rvMen).layoutManager = GridLayoutManager(this, 2)
                    findViewById<RecyclerView>(R.id.rvMen).adapter = FormenAdapter(it,this)
                    val pb = findViewById<ProgressBar>(R.id.f)
                    pb.visibility = View.GONE
                }, {
                    // Any error hides the progress bar, shows a short toast through G.context and
                    // prints the stack trace.
                    val pb = findViewById<ProgressBar>(R.id.f)
                    pb.visibility = View.GONE
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    it.printStackTrace()
                })
    }
}
