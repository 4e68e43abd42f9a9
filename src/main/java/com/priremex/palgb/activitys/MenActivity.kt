/*
 * Shows the men's category list in a grid and a cart icon with a badge. onCreate only wires the
 * toolbar icons, and onResume does the loading, so each return to this screen requests
 * apiInterface.formen() again and recounts the cart. The list request runs on the io scheduler and
 * fills a two-column grid on the main thread. The progress bar is hidden on both success and
 * failure. The badge number comes from the order_items array of the JSON stored under "Cart" in
 * the "data" preferences.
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

class MenActivity : AppCompatActivity(), CardFragment.CardInterface {
    /**
     * Required by CardFragment.CardInterface but does nothing here.
     */
    override fun calc(Card: Int) {}

    val apiInterface = APIInterface.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_men)
        findViewById<ImageView>(R.id.Back_icon)
                .setOnClickListener { onBackPressed() }

        findViewById<ImageView>(R.id.btnCart)
                .setOnClickListener { startActivity(Intent(this@MenActivity, CartListActivity::class.java)) }


        findViewById<ImageView>(R.id.Search_appbar)
                .setOnClickListener { startActivity(Intent(this@MenActivity, SearchActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()

        // Called on each resume, so the grid gets a fresh adapter every time the activity returns
        // to the foreground.
        getMen()

        // Skips all cart work when the layout has no btnCart view.
        if (findViewById<ImageView>(R.id.btnCart) != null) {
            // Stores the preferences handle in G.preferences before reading it; "no Cart" is the
            // value that stands for an empty cart.
            G.preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
            val cart = G.preferences!!.getString("Cart", "no Cart")

            if (cart != "no Cart") {
                // The stored value must be a JSON object holding an order_items array; otherwise
                // JSONObject or getJSONArray throws JSONException and onResume fails.
                val response = JSONObject("" + cart)
                val order_items = response.getJSONArray("order_items")
                var oiLen = order_items.length()


                // Draws cart2 with a badge showing oiLen, so 3 stored items give a badge of 3;
                // maximumCounter(99) caps larger counts.
                val draw = DrawableBadge.Builder(this)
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
                        .get(oiLen)


                findViewById<ImageView>(R.id.btnCart).setImageDrawable(draw)


            } else {
                // Without a stored cart the plain icon is set again, which clears any badge drawn
                // on an earlier resume.
                findViewById<ImageView>(R.id.btnCart).setImageDrawable(resources.getDrawable(R.drawable.cart2))

            }

        }


    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    private fun getMen() {

        apiInterface.formen()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                    val rv = findViewById<RecyclerView>(R.id.rvMen)
                    // Two items per row.
                    rv.layoutManager = GridLayoutManager(this@MenActivity, 2)
                    rv.adapter = FormenAdapter(it, this)

                    findViewById<ProgressBar>(R.id.f).visibility = View.GONE

                }, {
                    findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                    // Every failure is reported with the same message saying the list is empty,
                    // whatever the cause.
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    it.printStackTrace()
                })

    }

}
