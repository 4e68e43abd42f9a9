/*
 * Shows every product from the API in a two-column grid, with back, cart and search buttons in its
 * app bar. onCreate wires the buttons, then starts two Rx requests: the product list, whose result
 * fills rvProduct and hides the progress bar, and a user-info request built from the stored token
 * and id. onResume records the activity in G.Activity, re-reads the saved "Cart" JSON from the
 * "data" preferences and redraws the cart icon with a count badge, so the badge is refreshed on
 * each return from another screen. Fonts are applied by wrapping the base context for Calligraphy.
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
import com.priremex.palgb.adapters.categoryTabAdapter.ProductAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class ProductActivity : AppCompatActivity(), CardFragment.CardInterface {
    /**
     * Required by CardFragment.CardInterface; this screen does nothing with the value.
     */
    override fun calc(Card: Int) {}
    override fun attachBaseContext(newBase: Context){
        // The wrap has to happen here, before any layout is inflated, for Calligraphy to apply its
        // fonts to the views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)

        val btnBack = findViewById<ImageView>(R.id.Back_icon)
        btnBack.setOnClickListener({ onBackPressed() })

        val btnCart = findViewById<ImageView>(R.id.btnCart)
        btnCart.setOnClickListener({
            this.startActivity(
                    Intent(this, CartListActivity::class.java))
        })

        val btnSearch = findViewById<ImageView>(R.id.Search_appbar)
        btnSearch.setOnClickListener {
            this.startActivity (
                    Intent(this, SearchActivity::class.java))
        }

        // Both requests start after setContentView, so their callbacks can find the RecyclerView
        // and progress bar.
        getallproducts()
        getUserInfo()
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so G.Activity points at whichever screen is currently in front.
        G.Activity = this
        val btnCart = findViewById<ImageView>(R.id.btnCart)
        if (btnCart != null) {
            G.preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
            // "no Cart" is the fallback when nothing is saved under "Cart"; any other value is
            // parsed as a JSON object.
            val jsonObject = G.preferences.getString("Cart", "no Cart")
            // Show the number of cart items as a badge on the cart icon
            if (jsonObject != "no Cart") {
                // The length of "order_items" is the badge number, for example three items show 3,
                // and maximumCounter(99) caps the shown count at 99.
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

    private fun getUserInfo() {
        val sp = getSharedPreferences("data", Context.MODE_PRIVATE)
        val apii = APIInterface.Factory.create()
        // Falls back to "no token" and "no_id" when the preferences hold no login data.
        val token = "Bearer" + sp.getString("api_token", "no token")
        val id = sp.getString("id", "no_id")
        // The request runs on an IO thread and its callbacks on the main thread; the success
        // callback ignores the result and errors are only printed.
        apii.getUserInfo(token, id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { err ->
                    err.printStackTrace()
                })
    }

    private fun getallproducts(){
        val apiInterface = APIInterface.Factory.create()
        apiInterface.getAllProducts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // The grid is set up only once data arrives; before that the progress bar is
                    // all that shows.
                    findViewById<RecyclerView>(R.id.rvProduct).layoutManager = GridLayoutManager(this, 2)
                    val adp = ProductAdapter(it,this)
                    findViewById<RecyclerView>(R.id.rvProduct).adapter = adp
                    val pb = findViewById<ProgressBar>(R.id.f)
                    pb.visibility = View.GONE
                }, {
                    // On any failure the progress bar is hidden and a short toast is shown through
                    // the application context in G.
                    val pb = findViewById<ProgressBar>(R.id.f)
                    pb.visibility = View.GONE
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    it.printStackTrace()
                })
    }
}
