/*
 * Shows a two-column grid of products fetched from the API, with back, cart and search buttons and
 * a cart icon that carries a badge with the saved cart's item count. onCreate wires the buttons
 * and starts the fetch once. onResume re-reads the cart from shared preferences each time the
 * screen comes back, so the badge follows changes made elsewhere. The request runs on an io thread
 * and its result arrives on the main thread, where the adapter is set and the loading view f is
 * hidden.
 */
package com.priremex.palgb.activitys

import android.annotation.SuppressLint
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
import com.priremex.palgb.adapters.categoryTabAdapter.ClothAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_cloth.*

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class ClothActivity : AppCompatActivity(), CardFragment.CardInterface {
    /**
     * The CardInterface callback does nothing on this screen.
     */
    override fun calc(Card: Int) {}

    /**
     * Wrapping the base context lets Calligraphy apply its fonts to the views this activity
     * inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloth)
        Back_icon.setOnClickListener { onBackPressed() }

        btnCart.setOnClickListener { startActivity(Intent(this, CartListActivity::class.java)) }

        Search_appbar.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }

        getCloth()

    }



    override fun onResume() {
        // Stores this activity in the shared G.Activity field each time the screen becomes
        // visible.
        G.Activity = this
        super.onResume()

        if(btnCart != null){
            G.preferences =getSharedPreferences("data", Context.MODE_PRIVATE)
            // The default "no Cart" means nothing is saved; any other value must be JSON holding
            // an order_items array, or JSONObject and getJSONArray throw here.
            val Factor = G.preferences.getString("Cart","no Cart")
            if(Factor != "no Cart") {
                val jsonObject = JSONObject("" + Factor)

                // Show the number of cart items as a badge on the cart icon
                val count = jsonObject.getJSONArray("order_items").length()


                // The badge number is the length of order_items, so a cart with 3 entries shows 3,
                // and larger counts are limited by maximumCounter(99).
                val badgeDrawable = DrawableBadge.Builder(this).drawableResId(R.drawable.cart2).badgeColor(R.color.badgeColor).badgeSize(R.dimen.badge_size).badgePosition(BadgePosition.TOP_RIGHT).textColor(R.color.textColor).showBorder(false).badgeBorderColor(R.color.borderColor).badgeBorderSize(R.dimen.badge_border_size).maximumCounter(99).build().get(count)
                btnCart.setImageDrawable(badgeDrawable)
            }else{
                // With no saved cart the plain icon replaces any badge left from an earlier
                // resume.
                btnCart.setImageDrawable(resources.getDrawable(R.drawable.cart2))
            }
        }
    }


    @SuppressLint("CheckResult")
    private fun getCloth() {
        // subscribeOn(io) keeps the network call off the UI thread, and observeOn(mainThread)
        // delivers results where the RecyclerView can be touched.
        APIInterface.Factory.create().clothProduct()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ itemHome ->

                    rvCloth.layoutManager = GridLayoutManager(this, 2)
                    val cloth = ClothAdapter(itemHome, this)
                    rvCloth.adapter = cloth

                    // The loading view f is hidden on both success and failure, so it never stays
                    // on screen.
                    f.visibility = View.GONE
                }, { throwable ->
                    f.visibility = View.GONE
                    // On failure a short toast with a fixed message is shown through G.context,
                    // and the stack trace is printed.
                    Toast.makeText(G.context, "\u0644\u06cc\u0633\u062a \u062e\u0627\u0644\u06cc \u0645\u06cc\u0628\u0627\u0634\u062f", Toast.LENGTH_SHORT).show()
                    throwable.printStackTrace()
                })
    }
}
