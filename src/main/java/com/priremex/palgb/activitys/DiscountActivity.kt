/*
 * Shows a two-column grid of discounted items from the API, with back, cart and search buttons and
 * a cart badge built from the saved cart. Unlike a one-time load, the list is fetched again on
 * every onResume, together with the badge refresh. onCreate only wires the buttons and stores this
 * activity in G.context, which the error toast later uses. The request runs on an io thread and
 * the views are updated on the main thread.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.Toast

import com.minibugdev.drawablebadge.BadgePosition
import com.minibugdev.drawablebadge.DrawableBadge
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.DiscountAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_discount_.*

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class DiscountActivity : AppCompatActivity(), CardFragment.CardInterface {
    /**
     * The CardInterface callback is left empty here.
     */
    override fun calc(Card: Int) {}

    override fun attachBaseContext(newBase: Context) {
        // Calligraphy wraps the base context so its fonts reach the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_discount_)

        Back_icon.setOnClickListener { onBackPressed() }

        btnCart.setOnClickListener { startActivity(Intent(this, CartListActivity::class.java)) }

        Search_appbar.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }

        // G.context is set here so the failure toast in getDiscount has a context to use.
        G.context=this
    }

    override fun onResume() {
        super.onResume()
        G.Activity = this
        // Fetching in onResume reloads the list and builds a new adapter each time the screen
        // returns.
        getDiscount()
        if(btnCart != null){
            G.preferences =getSharedPreferences("data", Context.MODE_PRIVATE)
            // "no Cart" is the default for a missing entry; any other stored value is parsed as
            // JSON and must hold an order_items array.
            val Factor = G.preferences.getString("Cart","no Cart")
            if(Factor != "no Cart") {
                val jsonObject = JSONObject("" + Factor)

                // Show the number of cart items as a badge on the cart icon
                val count = jsonObject.getJSONArray("order_items").length()
                // For example, 5 entries in order_items draw a 5 on the top-right of the icon;
                // counts are limited by maximumCounter(99).
                val badgeDrawable = DrawableBadge.Builder(this).drawableResId(R.drawable.cart2).badgeColor(R.color.badgeColor).badgeSize(R.dimen.badge_size).badgePosition(BadgePosition.TOP_RIGHT).textColor(R.color.textColor).showBorder(false).badgeBorderColor(R.color.borderColor).badgeBorderSize(R.dimen.badge_border_size).maximumCounter(99).build().get(count)
                btnCart.setImageDrawable(badgeDrawable)
            }else{
                // Without a saved cart the plain icon is restored, clearing any earlier badge.
                btnCart.setImageDrawable(resources.getDrawable(R.drawable.cart2))
            }
        }
    }


    fun getDiscount(){

        // The call runs on an io thread, and results are observed on the main thread so the views
        // can be updated.
        APIInterface.Factory.create().getDiscount()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ discount ->

                    RV_Discount.layoutManager = GridLayoutManager(this, 2)
                    val discountAdapter = DiscountAdapter(discount, this)
                    RV_Discount.adapter = discountAdapter
                    // Hiding f on both paths removes the loading view whether or not the request
                    // succeeds.
                    f.visibility = View.GONE


                }, { throwable ->
                    f.visibility = View.GONE
                    // On failure a fixed short toast is shown and the stack trace is printed; the
                    // grid keeps whatever adapter it had before.
                    Toast.makeText(G.context, "\u0644\u06cc\u0633\u062a \u062e\u0627\u0644\u06cc \u0645\u06cc\u0628\u0627\u0634\u062f", Toast.LENGTH_SHORT).show()
                    throwable.printStackTrace()
                })
    }
}
