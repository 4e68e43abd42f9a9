/*
 * Shows the signed-in user's wish list in a two-column grid, or sends the user to login when no
 * token is stored. onCreate wires the toolbar buttons and reads the "data" preferences. It calls
 * getWishList only if an "api_token" value is present; getWishList fetches on the io scheduler and
 * fills the RecyclerView on the main thread. Separately, onResume redraws the cart button with a
 * badge counting the items in the stored "Cart" JSON. The progress bar is hidden whether the
 * request succeeds or fails.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import com.minibugdev.drawablebadge.BadgePosition
import com.minibugdev.drawablebadge.DrawableBadge
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.WishListAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.WishListGet

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.wishlist_get_activity.*

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class WishListActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before getWishList reads the token, and assigned again on every
     * onResume.
     */
    lateinit var preferences: SharedPreferences
    val apiInterface = APIInterface.create()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Publishes this activity through G.context; onResume also sets G.Activity.
        G.context=this
        val ctx: Context = this
        setContentView(R.layout.wishlist_get_activity)

        Back_icon.setOnClickListener { onBackPressed() }
        btnCart.setOnClickListener { startActivity(Intent(this, CartListActivity::class.java)) }
        Search_appbar.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        // The default "no api_token" marks a missing token; any other stored value counts as
        // logged in and triggers the fetch.
        if (preferences.getString("api_token", "no api_token") != "no api_token"){
            getWishList()

        }else{
            // Without a token the user is sent to LoginActivity and this activity finishes, so
            // pressing back does not return to it.
            startActivity(Intent(ctx,LoginActivity::class.java))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        G.Activity=this
        // btnCart comes from the synthetic layout binding; the null check skips the badge work if
        // that view is absent.
        if(btnCart!=null){
            preferences = getSharedPreferences("data", Context.MODE_PRIVATE);


            if (preferences.getString("Cart", "no Cart")!="no Cart"){

                val cartItems=preferences.getString("Cart", "no Cart")
                // The stored Cart value must be a JSON object holding an "order_items" array, and
                // its length becomes the badge number; for example three order items give a badge
                // of 3. Malformed JSON or a missing array throws here.
                val jsonObj = JSONObject(""+cartItems)
                val cart=jsonObj.getJSONArray("order_items").length()



                val badgeDrawable = DrawableBadge.Builder(this)
                    .drawableResId(R.drawable.cart2) // Set your drawable
                    .badgeColor(R.color.badgeColor) // Set badge rect color
                    .badgeSize(R.dimen.badge_size) // Set badge size
                    .badgePosition(BadgePosition.TOP_RIGHT) // Set badge position
                    .textColor(R.color.textColor) // Set text color
                    .showBorder(false) // Set border enabled
                    .badgeBorderColor(R.color.borderColor) // Set badge border color
                    .badgeBorderSize(R.dimen.badge_border_size) // Set border size
                    .maximumCounter(99) // Set maximum count
                    .build()
                    .get(cart)


                btnCart.setImageDrawable(badgeDrawable)

            }
            else{
                // With no saved cart, the plain cart icon replaces any badge left from an earlier
                // resume.
                btnCart.setImageDrawable(resources.getDrawable(R.drawable.cart2))
            }

        }
    }


    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    private fun getWishList() {
        Log.e("inwish","activity")
        // The token is sent as a Bearer value. subscribeOn runs the network call on the io
        // scheduler, and observeOn delivers both callbacks on the main thread, where the views are
        // changed.
        apiInterface.getWishlist("Bearer "+preferences.getString("api_token","no api_token").toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
           val list=it
                val wish=findViewById<RecyclerView>(R.id.RV_WishListGet)
            wish.layoutManager = GridLayoutManager( this ,2)
                val f=findViewById<ProgressBar>(R.id.f)
                f.visibility=View.GONE

            // The adapter gets the list, this activity and an empty click callback.
            wish.adapter=WishListAdapter(list as ArrayList<WishListGet>,this){

            }
                // An empty result still installs an empty adapter, then shows a toast.
                if (list.isEmpty()){
                    G.toast("لیست خالی میباشد")
                }
            },
                {
                    // On failure only the progress bar is hidden and the stack trace printed, so
                    // the grid stays without an adapter.
                    val f=findViewById<ProgressBar>(R.id.f)
                    f.visibility=View.GONE
                    it.printStackTrace()
                })

    }
}
