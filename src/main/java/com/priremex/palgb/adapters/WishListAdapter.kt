/*
 * Binds wish-list entries to RecyclerView cards showing name, size, image and price (with an
 * optional discount), and opens ShowActivity for the product when a card is tapped. Each card's
 * delete button calls the deleteCard API with the saved bearer token. On success it removes the
 * entry, clears the product's like flag in the "data" preferences, and calls showEmptyLayout once
 * the list is empty. An entry whose product is null triggers that same delete while being bound.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.activitys.HomeActivity
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.app.G
import com.priremex.palgb.models.WishListGet
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.wish_list_get_adapter.view.*

class WishListAdapter(val data: ArrayList<WishListGet>, val ctx: Context, val showEmptyLayout: () -> Unit):
        RecyclerView.Adapter<WishListAdapter.ViewHolder>(){

    // Plain holder; the card's views are reached through synthetic accessors on itemView.
    class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)
    // One API client per adapter, shared by every delete click.
    val apiInterface = APIInterface.Factory.create()

    // Reassigned on every bind, so delete callbacks write through whichever editor the latest bind
    // created.
    lateinit var editor: SharedPreferences.Editor
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)

        val v = LayoutInflater.from(parent.context).inflate(R.layout.wish_list_get_adapter, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {

        val id ="${data[position].id}"
        // The delete request and the like key both use product_id, not the entry's own id.
        val iIDproduct =data[position].product_id
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = G.preferences.edit()

        with(viewHolder.itemView) {

            Button_Delete.setOnClickListener {
                G.toast("لطفا صبر کنید...")

                // The token comes from preferences, and a fallback string is sent if it is
                // missing. The request runs on the io scheduler and the result arrives on the main
                // thread, so the list and views can be changed there.
                apiInterface.deleteCard(
                        "Bearer " +
                                G.preferences.getString("api_token", "no api_token"). toString(),
                        iIDproduct)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(
                                { response ->

                                    if (response.toString().contains("Deleted successfully")) {

                                        G.toast("حذف شد")
                                        // The position captured at bind time is used here. The
                                        // range change rebinds later rows so their listeners pick
                                        // up the shifted positions. For example, removing row 1 of
                                        // 4 leaves 3 items, and rows 1 and 2 are rebound.
                                        data.removeAt(position)

                                        notifyItemRemoved(position)
                                        notifyItemRangeChanged(position, data.size)
                                        // The key is "like" followed by the product id, so product
                                        // 42 clears "like42".
                                        editor.putBoolean("like$iIDproduct", false)
                                        editor.apply()

                                        if (data.size == 0) {
                                            showEmptyLayout.invoke()
                                        }
                                    } else if (response.toString().contains("not found")) {

                                        G.toast("آیدی یافت نشد")

                                    } else {

                                        G.toast("مشکلی رخ داده است")
                                    }
                                },
                                { error ->
                                    G.toast("error" + error.message + "    " + error.localizedMessage)
                                }
                        )
            }

            // Only entries that still have a product get display content and a click listener.
            if (data[position].product != null) {

                val iID =data[position].product.id.toString()

                setOnClickListener {

                    HomeActivity.details = false

                    ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", iID))
                }

                Name_WishlistGet.setText("${data[position].product.name}")

                Price_WishlistGet.text = "${G.getDecimalFormattedString(data[position].price)} تومان "

                Size_WishlistGet.text = data[position].size

                // The server may send the text "null" as well as an empty string, and both hide
                // the size. INVISIBLE keeps the row's layout space.
                if (data[position].size != "null"&& data[position].size != "") {

                    Size_WishlistGet.visibility = View.VISIBLE
                    Sizee.visibility = View.VISIBLE

                } else {

                    Size_WishlistGet.visibility = View.INVISIBLE
                    Sizee.visibility = View.INVISIBLE

                }

                // Backslash separators in the stored path become slashes before the path is
                // appended to the base address.
                val final_URL = data[position].product.main_picture.replace("\\", "/")

                (IMG_WishlistGet.layoutParams as LinearLayout.LayoutParams).width = G.width / 2

                (IMG_WishlistGet.layoutParams as LinearLayout.LayoutParams).height = G.width / 2

                // The image is decoded at 500x500 pixels, and the view is sized to a square half
                // the screen width.
                Picasso.get()
                        .load("http://store.example/panel/" + final_URL)
                        .resize(500, 500)
                        .into(IMG_WishlistGet)

                try {

                    // The discount can arrive as null, the text "null" or an empty string. Only a
                    // real value strikes through the original price and shows the discounted one.
                    if (data[position].product.discount_price != null && data[position].product.discount_price != "null" && data[position].product.discount_price != ""){

                        Price_WishlistGet.setPaintFlags(Price_WishlistGet.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                        PriceWithOff_WishlistGet.text =
                                G.getDecimalFormattedString(data[position].product.discount_price)+" تومان "
                        PriceWithOff_WishlistGet.setTextColor(Color.parseColor("#990000"))

                    } else{

                        // Recycled views may still carry the strike-through from an earlier
                        // discounted item, so the flag is cleared explicitly.
                        Price_WishlistGet.
                        setPaintFlags(Price_WishlistGet.getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())
                        PriceWithOff_WishlistGet.text = ""

                    }
                } catch (e: NullPointerException){

                    // If a null is hit while reading the discount, the discount line is hidden
                    // instead of crashing the bind.
                    PriceWithOff_WishlistGet.visibility = View.GONE


                }


            } else {
                // The product no longer exists, so drop the entry from the wish list
                viewHolder.itemView.Button_Delete.performClick()

            }

        }
    }

}
