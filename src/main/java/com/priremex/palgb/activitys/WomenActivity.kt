/*
 * Lists the women's category items in a two-column grid and shows a badge of the saved cart size
 * on the cart button. Unlike the wish list screen, this screen makes no login check. Every
 * onResume calls getWomanData, which fetches on the io scheduler and installs a fresh adapter on
 * the main thread. onResume then rebuilds the cart badge from the "Cart" JSON read through the
 * shared G.preferences. Both the success and the error path hide the progress bar f.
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
import com.priremex.palgb.adapters.categoryTabAdapter.WomenAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.models.ForWomen

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_women.*

import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class WomenActivity : AppCompatActivity(), CardFragment.CardInterface {
    /**
     * The CardFragment.CardInterface callback is a no-op, so counts reported through calc have no
     * effect on this screen.
     */
    override fun calc(Card: Int) {}

    val apiInterface = APIInterface.create()
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_women)
        Back_icon.setOnClickListener { onBackPressed() }
        btnCart.setOnClickListener { startActivity(Intent(this, CartListActivity::class.java)) }
        Search_appbar.setOnClickListener { startActivity(Intent(this, SearchActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        G.Activity=this
        // Because the fetch runs on each resume, coming back to this screen reloads the list and
        // replaces the adapter.
        getWomanData()
        if(btnCart!=null){
            // Stores the "data" preferences in G.preferences, which the badge logic below then
            // reads.
            G.preferences = getSharedPreferences("data", Context.MODE_PRIVATE);


            if (G.preferences.getString("Cart", "no Cart")!="no Cart"){

                val cartItems=G.preferences.getString("Cart", "no Cart")
                // The length of the order_items array is the badge count; for example two items
                // show 2. A Cart value without that array throws here.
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
                // With no saved cart, the plain cart icon replaces any earlier badge.
                btnCart.setImageDrawable(resources.getDrawable(R.drawable.cart2))
            }

        }
    }
    private fun getWomanData(){
        // Same threading as the wish list fetch: the network call runs on io, and the callbacks
        // run on the main thread, where rvWoman and f are changed.
        apiInterface.forwoman().observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<List<ForWomen>> {
                override fun accept(t: List<ForWomen>?) {

                    rvWoman.layoutManager = GridLayoutManager( this@WomenActivity,2)
                    // The list is asserted non-null and passed to WomenAdapter together with this
                    // activity.
                    rvWoman.adapter = WomenAdapter(t!!,this@WomenActivity)
                    f.visibility=View.GONE


                }
            },object : Consumer<Throwable> {
                override fun accept(t: Throwable?) {
                    f.visibility=View.GONE
                    // On failure a short toast is shown through G.context, and the stack trace is
                    // printed.
                    Toast.makeText(G.context,"مشکل در دریافت اطلاعات",Toast.LENGTH_SHORT).show()
                    t!!.printStackTrace()

                }
            })
    }


}
