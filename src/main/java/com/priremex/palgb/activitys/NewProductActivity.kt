/*
 * Shows new products from APIInterface in a two-column grid, under a toolbar whose back, cart and
 * search icons navigate away. onCreate sets up the toolbar and then starts the request. Both
 * request outcomes hide the progress bar. onResume reads the saved cart again each time the screen
 * comes back, so the cart badge shows items added on other screens.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import com.minibugdev.drawablebadge.BadgePosition
import com.minibugdev.drawablebadge.DrawableBadge
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.categoryTabAdapter.NewProductsAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class NewProductActivity : AppCompatActivity(), CardFragment.CardInterface {
    /**
     * The empty body means calls from CardFragment change nothing here; the cart badge is
     * refreshed in onResume instead.
     */
    override fun calc(Card: Int) {}

    val apiInterface: APIInterface = APIInterface.create()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_product)


        // Flips the current layout direction of the root and the toolbar
        val direction = ViewCompat.getLayoutDirection(findViewById<LinearLayout>(R.id.root))
        // Example: a root laid out RTL becomes LTR, and any other value becomes RTL. All three
        // views get the same direction, so the toolbar content lines up with the root.
        when (direction) {
            ViewCompat.LAYOUT_DIRECTION_RTL -> {
                ViewCompat.setLayoutDirection(findViewById<LinearLayout>(R.id.root), ViewCompat.LAYOUT_DIRECTION_LTR)
                ViewCompat.setLayoutDirection(findViewById<Toolbar>(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_LTR)
                ViewCompat.setLayoutDirection(findViewById<LinearLayout>(R.id.toolbarcontent), ViewCompat.LAYOUT_DIRECTION_LTR)
            }
            else -> {
                ViewCompat.setLayoutDirection(findViewById<LinearLayout>(R.id.root), ViewCompat.LAYOUT_DIRECTION_RTL)
                ViewCompat.setLayoutDirection(findViewById<Toolbar>(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL)
                ViewCompat.setLayoutDirection(findViewById<LinearLayout>(R.id.toolbarcontent), ViewCompat.LAYOUT_DIRECTION_RTL)
            }
        }

        findViewById<ImageView>(R.id.Back_icon).setOnClickListener {
            onBackPressed()
        }


        findViewById<ImageView>(R.id.btnCart).setOnClickListener {
            startActivity(Intent(this, CartListActivity::class.java))
        }

        findViewById<ImageView>(R.id.Search_appbar).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java))
        }


        // Called last, after the listeners are set; the grid stays empty until the response
        // arrives.
        getNewProducts()

    }

    override fun onResume() {
        super.onResume()
        G.Activity = this

        // The null check skips the badge when the layout has no cart icon.
        if (findViewById<ImageView>(R.id.btnCart)!=null) {
            G.preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
            // The default "no Cart" is returned when no cart is stored, and selects the plain-icon
            // branch below.
            var cart=G.preferences.getString("Cart","no Cart")

            if (cart!="no Cart") {

                // The cart is a JSON object, and the length of its order_items array is the badge
                // number. For example, three items show 3, and maximumCounter caps the display at
                // 99. Malformed JSON throws JSONException here.
                var count=JSONObject(""+cart).getJSONArray("order_items").length()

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

                findViewById<ImageView>(R.id.btnCart).setImageDrawable(badge.get(count))
            }else{
                findViewById<ImageView>(R.id.btnCart).setImageDrawable(resources.getDrawable(R.drawable.cart2))
            }
        }
    }



    /**
     * Wraps the base context with Calligraphy so its font settings apply to the views inflated
     * here.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    private fun getNewProducts() {
        // The request runs on an IO thread, and both callbacks run on the main thread, because
        // they change views.
        apiInterface.NewProducts()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { result ->

                            findViewById<RecyclerView>(R.id.rv_NewProducts).apply {
                                layoutManager = GridLayoutManager(this@NewProductActivity, 2)
                                adapter = NewProductsAdapter(result, this@NewProductActivity)
                            }

                            // Hidden only after the adapter is set, so it stays visible until the
                            // grid has data.
                            findViewById<ProgressBar>(R.id.f).visibility = View.GONE

                        },
                        { error ->

                            findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                            // Any failure, network or parsing, shows this same toast through
                            // G.context.
                            Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                            error.printStackTrace()

                        }
                )
    }

}
