/*
 * Shows the restock product list in a two-column grid and keeps the cart icon's badge in step with
 * the saved cart. onCreate stores this activity in G.context, wires the back, cart and search
 * icons, and calls getRestock. getRestock loads the list off the main thread and fills the
 * RecyclerView. onResume recounts the items in the cart JSON from the "data" preferences each time
 * the screen returns, so changes made in other screens show up.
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
import com.priremex.palgb.adapters.categoryTabAdapter.RestockAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class RestockActivity : AppCompatActivity(), CardFragment.CardInterface {
    /**
     * Required by CardFragment.CardInterface; this activity ignores the callback.
     */
    override fun calc(Card: Int) {}

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // G.context is set before the request starts, so the toasts in getRestock's callbacks are
        // shown with this activity.
        G.context=this
        setContentView(R.layout.activity_restock)

        findViewById<ImageView>(R.id.Back_icon).setOnClickListener {onBackPressed()}
        findViewById<ImageView>(R.id.btnCart).setOnClickListener { startActivity(Intent(this,CartListActivity::class.java)) }
        findViewById<ImageView>(R.id.Search_appbar).setOnClickListener { startActivity(Intent(this,SearchActivity::class.java)) }

        getRestock()
    }


    override fun onResume() {
        super.onResume()
        G.Activity = this

        if (findViewById<ImageView>(R.id.btnCart) != null) {
            G.preferences = getSharedPreferences("data", Context.MODE_PRIVATE)

            // "no Cart" is the fallback when nothing is saved and acts as the marker that selects
            // the plain icon below.
            val Cart = G.preferences.getString("Cart", "no Cart")
            var CartCounter = 0
            if (Cart != "no Cart") {


                // The saved cart is parsed as a JSON object, and the count is the length of its
                // "order_items" array; three entries give a badge of 3. A value that is not valid
                // JSON, or has no such array, makes org.json throw here.
                CartCounter = JSONObject("" + Cart).getJSONArray("order_items").length()



                // The badge is drawn over the cart2 drawable, and maximumCounter(99) limits the
                // number it displays.
                val badge = DrawableBadge.Builder(this)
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

                val drawable = badge.get(CartCounter)

                findViewById<ImageView>(R.id.btnCart).setImageDrawable(drawable)

            } else {
                // With no saved cart the plain drawable is set again, which clears a badge left
                // from an earlier resume.
                findViewById<ImageView>(R.id.btnCart).setImageDrawable(resources.getDrawable(R.drawable.cart2))
            }



        }

    }

    fun getRestock()
    {
        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // callbacks can touch the RecyclerView and the progress bar.
        APIInterface.create().getRestock()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({restock->

                    val RV_restock = findViewById<RecyclerView>(R.id.RV_Restock)
                    RV_restock.layoutManager = GridLayoutManager(this,2)
                    val adapterRestock = RestockAdapter(restock, this)
                    RV_restock.adapter = adapterRestock

                    // An empty response still gets an adapter, just with no rows; the spinner is
                    // hidden and the user is told the list is empty.
                    if (restock.isEmpty())
                    {
                        findViewById<ProgressBar>(R.id.f).visibility = View.GONE

                        Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    }
                    findViewById<ProgressBar>(R.id.f).visibility = View.GONE


                },{e->
                    findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                    // A failed request shows the same empty-list toast as an empty response, so
                    // the user sees no difference between the two.
                    Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()


                })
    }
}
