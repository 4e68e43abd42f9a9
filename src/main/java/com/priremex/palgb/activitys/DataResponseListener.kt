/*
 * Parses the server's product JSON and fills ShowActivity's shared fields and views from it.
 * onResponse reads the "info" object and the "Stock" array and fills sizes, posZero, sizeAndPrice
 * and takhfifa. It then sets the text views and picks the price display from the last stock size.
 * It builds imagesArray from the main picture plus the other pictures and attaches the slide
 * adapter. A JSONException stops the work at that point, so the fields already written stay set,
 * and then only the progress bar is hidden and a toast shown.
 */
package com.priremex.palgb.activitys

import android.graphics.Color
import android.graphics.Paint
import android.support.design.widget.FloatingActionButton
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import at.blogc.android.views.ExpandableTextView

import com.android.volley.Response
import com.priremex.palgb.R
import com.priremex.palgb.adapters.SlideImageAdapter
import com.priremex.palgb.app.G

import org.json.JSONException
import org.json.JSONObject

/** The listener ShowActivity gives its product request. */
internal fun getDataRequestListener(activity: ShowActivity): Response.Listener<String> = DataResponseListener(activity)

/**
 * Listener for when product data has been retrieved from the server.
 */
internal class DataResponseListener(val showActivity: ShowActivity) : Response.Listener<String> {

    // Expects a JSON object with an "info" object and a "Stock" array; a missing key throws
    // JSONException, which is caught at the end.
    override fun onResponse(s: String) {
        try {
            val obj = JSONObject(s.toString())
            Log.e("responseDetails",obj.toString())
            val jsonObject = obj.getJSONObject("info")

            showActivity.pictures = jsonObject.getString("pictures")
            // Drops the first and last characters, the brackets of the array text, e.g.
            // ["a.jpg","b.jpg"] becomes "a.jpg","b.jpg", which the loop below splits and unquotes
            // into a.jpg and b.jpg.
            showActivity.pictures = showActivity.pictures!!.substring(1, showActivity.pictures!!.length - 1)
            val items = ArrayList<String>()
            // dropLastWhile removes trailing empty pieces left by a trailing comma.
            for (str in showActivity.pictures!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                items.add(str.replace("\"", ""))
            }

            // Each stock entry appends its size, so sSIZE ends as the last entry's size, which
            // serves below as the default size; posZero keys the index of each entry whose count
            // is "0".
            val jsonArray = obj.getJSONArray("Stock")
            for (j in 0 until jsonArray.length()) {
                val jo_inside = jsonArray.getJSONObject(j)
                showActivity.sizes.add(jo_inside.getString("size"))
                showActivity.sSIZE = jo_inside.getString("size")

                if (jo_inside.getString("count") == "0")
                    showActivity.posZero.put("" + j, j.toString() + "")

                // org.json returns "null" for a JSON null, so no discount is stored as "0" in
                // takhfifa; a repeated size overwrites the earlier price and discount.
                if (("" + jo_inside.getString("discount_price")) == "null") {
                    showActivity.sizeAndPrice.put(jo_inside.getString("size"), jo_inside.getString("price"))
                    showActivity.takhfifa.put(jo_inside.getString("size"), "0")
                } else {
                    showActivity.sizeAndPrice.put(jo_inside.getString("size"), jo_inside.getString("price"))
                    showActivity.takhfifa.put(jo_inside.getString("size"), jo_inside.getString("discount_price"))
                }
            }
            val code = "" + jsonObject.getString("code")
            // Removes the product code from the name, e.g. name "Shoe 123" with code "123" gives
            // "Shoe ".
            showActivity.subject =  jsonObject.getString("name").replace("" + code, "")  // name of product
            showActivity.txtName!!.text = "" + showActivity.subject
            showActivity.cCode!!.text = "" + code  // code of product
            showActivity.txtDescription!!.text = "" + jsonObject.getString("summary").toString()
            showActivity.DescriptionTXT = jsonObject.getString("description")

            // A summary shorter than 10 characters hides the whole description area.
            if (showActivity.txtDescription!!.text.toString().length < 10) {
                val descArea = showActivity.findViewById<LinearLayout>(R.id.DESCARE)
                descArea.visibility = View.GONE
            }

            // Only "men", "women" and "Child" get their own label; any other value, including
            // null, gets the last label.
            if (jsonObject.getString("sex") == "men")
                showActivity.txtSex!!.text = "مناسب برای آقایان"
            else if (jsonObject.getString("sex") == "women")
                showActivity.txtSex!!.text = "مناسب برای بانوان"
            else if (jsonObject.getString("sex") == "Child")
                showActivity.txtSex!!.text = "مناسب برای کودکان"
            else
                showActivity.txtSex!!.text = "مناسب برای همه"

            showActivity.txtColor!!.text = "" + jsonObject.getString("color")
            // A null color hides both the value and its caption.
            if (jsonObject.getString("color") == "null") {
                showActivity.txtColor!!.visibility = View.GONE
                showActivity.findViewById<TextView>(R.id.txtcolor).visibility = View.GONE
            } else {
                showActivity.txtColor!!.visibility = View.VISIBLE
                showActivity.findViewById<TextView>(R.id.txtcolor).visibility = View.VISIBLE
                showActivity.txtColor!!.text = "" + jsonObject.getString("color")
            }

            // A null state turns the cart button into a back button and hides the size views.
            if (jsonObject.getString("state") == "null") {
                showActivity.findViewById<Button>(R.id.add_to_cart).text = "بازگشت به صفحه محصولات"
                showActivity.findViewById<TextView>(R.id.DetailsSize).visibility = View.GONE
                showActivity.findViewById<TextView>(R.id.txtSize).visibility = View.GONE
                showActivity.txtState!!.text = "توقف تولید"
                showActivity.txtState!!.setTextColor(Color.RED)
                showActivity.findViewById<Button>(R.id.add_to_cart).setOnClickListener(BackClickListener(this))

            } else {
                showActivity.txtState!!.text = "" + jsonObject.getString("state")
            }

            showActivity.iID = jsonObject.getString("id")

            // A null price hides the price and its caption.
            if (jsonObject.getString("price").toString() == "null") {
                showActivity.txtPrice!!.visibility = View.GONE
                showActivity.findViewById<TextView>(R.id.txtprice).visibility = View.GONE
            } else {
                showActivity.txtPrice!!.visibility = View.VISIBLE

                showActivity.findViewById<TextView>(R.id.txtprice).visibility = View.VISIBLE

                showActivity.txtPrice!!.text = G.getDecimalFormattedString(jsonObject.getString("price")) + " تومان "

            }


            // The price shown follows the default size: with discount "0" the plain price is shown
            // and the discount views hidden, otherwise the plain price is struck through and the
            // discount price shown beside it, e.g. size "42" with price 100000 and discount 80000.
            if (showActivity.takhfifa[showActivity.sSIZE.toString()] == "0") {
                showActivity.price = showActivity.sizeAndPrice[showActivity.sSIZE.toString()]
                showActivity.txtPrice!!.text = G.getDecimalFormattedString(showActivity.price) + " تومان "
                if (showActivity.txtPrice!!.paintFlags != Paint.STRIKE_THRU_TEXT_FLAG)
                    showActivity.txtPrice!!.paintFlags = showActivity.txtPrice!!.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                showActivity.txtDiscountPrice!!.visibility = View.GONE
                showActivity.findViewById<TextView>(R.id.txtdisprice).visibility = View.GONE
            } else {
                showActivity.txtDiscountPrice!!.visibility = View.VISIBLE
                showActivity.findViewById<TextView>(R.id.txtdisprice).visibility = View.VISIBLE
                showActivity.txtPrice!!.paintFlags = showActivity.txtPrice!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                showActivity.price = showActivity.sizeAndPrice[showActivity.sSIZE.toString()]
                showActivity.txtPrice!!.text = G.getDecimalFormattedString(showActivity.price) + " "

                // price is reused here to hold the discount price.
                showActivity.price = showActivity.takhfifa[showActivity.sSIZE.toString()]
                showActivity.txtDiscountPrice!!.text = G.getDecimalFormattedString(showActivity.price) + " تومان "
            }

            showActivity.findViewById<TextView>(R.id.DetailsSize).text = showActivity.sSIZE.toString()
            // The text is "null" when sSIZE was null or a size came back as JSON null; the product
            // is then shown as unavailable and the cart button hidden.
            if (showActivity.findViewById<TextView>(R.id.DetailsSize).text == "null") {
                showActivity.findViewById<TextView>(R.id.DetailsSize).visibility = View.GONE
                showActivity.findViewById<TextView>(R.id.txtSize).visibility = View.GONE
                showActivity.findViewById<Button>(R.id.add_to_cart).visibility = View.GONE
                showActivity.txtState!!.text = "موجود نیست!"
                showActivity.txtState!!.setTextColor(Color.RED)


            } else {
                showActivity.findViewById<Button>(R.id.add_to_cart).visibility = View.VISIBLE
                // Here price and txtPrice are set back to the plain price of the default size,
                // after which setupRvSizes runs with sizes and the maps already filled.
                showActivity.price = showActivity.sizeAndPrice[showActivity.sSIZE.toString()]
                showActivity.txtPrice!!.text = G.getDecimalFormattedString(showActivity.price) + " تومان "
                showActivity.setupRvSizes()
            }
            // The listeners get this object and reach the activity through showActivity.
            showActivity.findViewById<TextView>(R.id.button_toggle).setOnClickListener(ToggleClickListener(this))

            showActivity.findViewById<ExpandableTextView>(R.id.Description).setOnClickListener(DescriptionClickListener(this))

            val main_picture = jsonObject.getString("main_picture")
            val items2 = ArrayList<Int>()
            var main_picture_ = main_picture.replace("\\", "/").replace("\\", "")
            val app_picture_order = jsonObject.getString("app_picture_order")
            // The order is a list of 1-based picture numbers split by "-", "_", the Arabic comma
            // or ",", turned into 0-based indexes into items, e.g. "2-1-3" gives [1, 0, 2]; pieces
            // that are not numbers are skipped, and a value with no separator, such as "12", sets
            // no order.
            if (app_picture_order.length > 1 ){
                val textFlag = app_picture_order.replace("-",",").replace("_",",").replace("،",",")
                if (textFlag.contains(",")){
                    for (str in textFlag.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
                        str.trim().toIntOrNull()?.let { items2.add(it-1) }
                    }
                }
            }
            // The main picture always comes first, followed by the pictures in the given order or,
            // with no order, all pictures in response order.
            showActivity.imagesArray.clear()
            showActivity.imagesArray.add(main_picture_)
            if (items2.size>0){
                for (f in 0..items2.size-1){
                    // Indexes past the end of items are skipped, as are entries of two characters
                    // or fewer.
                    if (items2[f] < items.size){
                    if (items[items2[f]].length > 2) {
                        showActivity.imagesArray.add(items[items2[f]].replace("\\", ""))
                    }
                    }
                }

            } else {
                for (i in 0..items.size-1) {
                    if (items[i].length > 2) {
                        showActivity.imagesArray.add(items[i].replace("\\", ""))
                    }
                }
            }
            
            // mViewPager is reached through ShowActivity itself, not the instance.
            ShowActivity.mViewPager!!.adapter = SlideImageAdapter(showActivity, showActivity.imagesArray)
            showActivity.indicator!!.setViewPager(ShowActivity.mViewPager)
            // Loading ends here: the spinner is hidden and the detail area and fab shown.
            showActivity.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
            showActivity.findViewById<View>(R.id.detail).visibility = View.VISIBLE
            showActivity.findViewById<FloatingActionButton>(R.id.fab).visibility = View.VISIBLE
            showActivity.findViewById<TextView>(R.id.txtprice).visibility = View.GONE
            showActivity.findViewById<TextView>(R.id.txtdisprice).visibility = View.GONE
            showActivity.findViewById<TextView>(R.id.txtSize).visibility = View.GONE
            showActivity.txtPrice!!.visibility = View.GONE
            showActivity.findViewById<TextView>(R.id.DetailsSize).visibility = View.GONE
            showActivity.txtDiscountPrice!!.visibility = View.GONE

        } catch (e: JSONException) {
            e.printStackTrace()
            showActivity.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
            G.toast(" 1مشکل در دریافت اطلاعات")
        }

    }

}
