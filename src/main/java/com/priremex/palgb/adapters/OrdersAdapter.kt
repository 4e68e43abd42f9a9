/*
 * Binds a list of Orders into rows that show each order's number, status, creation date and item
 * count. onCreateViewHolder inflates the order_adapter row, and UserViewHolder looks up its text
 * views once. onBindViewHolder then fills those views from orders[position]. Known status codes
 * become a fixed label and color. A created_at value that looks like a dashed year-month-day is
 * converted by CalendarTool into an Iranian date written in Persian digits.
 */
package com.priremex.palgb.adapters

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.priremex.palgb.R
import com.priremex.palgb.app.CalendarTool
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.Orders

class OrdersAdapter(private val orders: List<Orders>, private val context: Context) : RecyclerView.Adapter<OrdersAdapter.UserViewHolder>() {

    var gson: Gson? = null
    var new: CartReques? = null
    var orderId: Int? = null
    var sum: Int = 0
    var copon: Int = 0
    var a: String? = null
    var pardakht: Button? = null
    var etCopen: EditText? = null
    lateinit var editor: SharedPreferences.Editor
    lateinit var preferences: SharedPreferences


    /**
     * Caches the row's views so each bind skips the findViewById lookups.
     */
    inner class UserViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var number: TextView
        var status: TextView
        var createdDate: TextView
        var numItems: TextView
        var root: ViewGroup

        init {

            number = itemView.findViewById(R.id.id)
            status = itemView.findViewById(R.id.status)
            createdDate = itemView.findViewById(R.id.created_date)
            numItems = itemView.findViewById(R.id.numItems)
            root = itemView.findViewById(R.id.root)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.order_adapter, parent, false)
        return UserViewHolder(view)
    }

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // The !! throws if an order has no number; the trailing space is part of the shown text.
        holder.number.text = "${orders[position].number!!} "
        holder.status.text = "${orders[position].status!!} "
        // Any status outside these six codes keeps the raw text set just above.
        when (orders[position].status) {
            "received" -> {
                holder.status.text = "دریافت شده"
                holder.status.setTextColor(Color.parseColor("#a129bc"))
            }
            "send" -> {
                holder.status.text = "ارسال شده"
                holder.status.setTextColor(Color.parseColor("#16aa2e"))
            }
            "wait" -> {
                holder.status.text = "در حال انتظار"
                holder.status.setTextColor(Color.parseColor("#4259f4"))
            }
            "paid" -> {
                holder.status.text = "پرداخت شده"
                holder.status.setTextColor(Color.parseColor("#00FF00"))
            }
            "cancel" -> {
                holder.status.text = "لغو شده"
                holder.status.setTextColor(Color.parseColor("#f4b042"))
            }
            "unpaid" -> {
                holder.status.text = "پرداخت نشده"
                holder.status.setTextColor(Color.parseColor("#FF0000"))
            }

        }
        // The !! throws when created_at is null, before any date parsing starts.
        var date = "${orders[position].created_at!!}" + ""
        // The raw timestamp stays as the fallback text whenever the conversion below is skipped.
        holder.createdDate.text = "${orders[position].created_at!!} "
        // Both checks guard the fixed ten-character substring and the dash split that follow.
        if (date.contains("-") && date.length >= 10) {

            // Keeps only the leading yyyy-mm-dd part, dropping any time portion that follows.
            date = date.substring(0, 10)
            // Splitting on dashes gives year, month and day in that order, with trailing empty
            // pieces removed; a non-numeric piece makes Integer.valueOf throw.
            val parts = date.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()


            // CalendarTool is fed the Gregorian year, month and day, and the converted date is
            // read back from iranianDate.
            val myCalendar = CalendarTool()
            myCalendar.setGregorianDate(
                    Integer.valueOf(parts[0])!!,
                    Integer.valueOf(parts[1])!!,
                    Integer.valueOf(parts[2])!!)

            // Show the Iranian date with Persian digits
            holder.createdDate.text = "${myCalendar.iranianDate} ".replace("1", "۱").replace("2", "۲").replace("3", "۳").replace("4", "۴").replace("5", "۵").replace("6", "۶").replace("7", "۷").replace("8", "۸").replace("9", "۹").replace("0", "۰") + " "
        }

        // Shows the count returned by order_items' length(), and throws if order_items is null.
        holder.numItems.text = "${orders[position].order_items!!.length()} "


    }

    /**
     * One row per order.
     */
    override fun getItemCount(): Int {
        return orders.size
    }
}
