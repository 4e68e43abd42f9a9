/*
 * Binds a list of cart order items to rows that show size, subject, formatted price and an image.
 * Tapping a row opens ShowActivity for that product, and tapping the delete icon hands the row
 * position to the caller's delete callback. The adapter never changes the list itself, so any
 * removal is left to that callback.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.priremex.palgb.R
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.app.G
import com.priremex.palgb.models.CartReques
import com.squareup.picasso.Picasso

class CartListAdapter(
    val ctx: Context,
    val data: List<CartReques.OrderItem>,
    val delete: (Int) -> Unit ,
    val hideDeleteIcon : Int
) : RecyclerView.Adapter<CartListAdapter.ViewHolder>
    () {
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.art_list_row, parent, false)
        /**
         * A hideDeleteIcon of 0 removes the delete icon from every row. This runs only when a
         * holder is created and binding never resets it, so the flag holds for the adapter's whole
         * life.
         */
        if (hideDeleteIcon==0){
            v.findViewById<ImageView>(R.id.ImgDelete_Cart).visibility = View.GONE
        }

        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.setOnClickListener {

            // The product id is sent to ShowActivity as a string under the "id" extra.
            ctx.startActivity(
                Intent(
                    ctx,
                    ShowActivity::class.java
                ).putExtra("id", data[position].productId.toString())
            )


        }
        holder.itemView.findViewById<TextView>(R.id.tvSize_Cart).text =
            "سایز: ${data[position].size}"

        holder.itemView.findViewById<TextView>(R.id.subject).text =
            "${data[position].subject}"

        holder.itemView.findViewById<TextView>(R.id.tvQuantity_Cart).text =
            "قیمت: ${G.getDecimalFormattedString(data[position].price.toString())} تومان"


        // Images come from a fixed server path plus the item's img value, scaled to 500 by 500
        // pixels.
        Picasso.get()
            .load("http://store.example/panel/${data[position].img}")
            .resize(500, 500)
            .into(holder.itemView.findViewById<ImageView>(R.id.img_Cart))

        holder.itemView.findViewById<ImageView>(R.id.ImgDelete_Cart).setOnClickListener {

            delete(position)

        }
    }

    override fun getItemCount(): Int {
        return data.size
    }


}
