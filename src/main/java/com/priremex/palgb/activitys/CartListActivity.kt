/*
 * Shows the shopping cart stored as JSON under the "Cart" key in the "data" preferences, lets the
 * user remove single items or clear the whole cart, and sends the cart to the server. On each
 * resume, setupRecyclerview calls prepareJsonDataFromShared, which parses the stored JSON into new
 * and copies its order items into listOrder, the list given to the adapter. Removing a row deletes
 * the same index from both listOrder and new.orderItems and then writes new back, so the two lists
 * must stay index-aligned. sendCart posts new with the stored bearer token and, on success, resets
 * the cart to the "no Cart" marker and opens OrdersActivity.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import com.google.gson.Gson
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.CartListAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.CartReques

import cn.pedant.SweetAlert.SweetAlertDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_cart_list.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class CartListActivity : AppCompatActivity() {

    var gson: Gson? = null
    lateinit var editor: SharedPreferences.Editor

    var listAddress: MutableList<CartReques.Addres> = mutableListOf()
    var listOrder: MutableList<CartReques.OrderItem> = mutableListOf()

    lateinit var preferences: SharedPreferences
    var cartJson: String? = null

    var mainObject: CartReques? = null
    /**
     * Holds the parsed cart; sendCart and the remove callback dereference it with !!, which
     * assumes prepareJsonDataFromShared has found a stored cart.
     */
    var new: CartReques? = null

    val apiInterface = APIInterface.create()

    /**
     * Wraps the base context with Calligraphy so its font settings apply to this activity's views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_list)
        G.Activity = this
        val progressBar = findViewById<ProgressBar>(R.id.f)
        progressBar.indeterminateDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY)
        G.context = this
        findViewById<ImageView>(R.id.Back_icon).setOnClickListener { onBackPressed() }
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences.edit()

        // Blanks the button label and shows the progress bar f while the request runs; the error
        // callback in sendCart restores both.
        btnSendCart.setOnClickListener {
            btnSendCart.setText("")
            f.visibility = View.VISIBLE
            sendCart()
        }

        DeleteCart.setOnClickListener {
            SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("خالی کردن سبد خرید")
                .setContentText(" آیا میخواهید سبد خرید خالی شود ؟")
                .setCancelText(" خیر ")
                .setConfirmText(" بله ")
                .showCancelButton(false)
                .setCancelClickListener { sDialog -> sDialog.dismiss() }
                .setConfirmClickListener { sDialog ->
                    sDialog.dismiss()
                    // Storing the "no Cart" marker instead of removing the key makes
                    // prepareJsonDataFromShared treat the cart as absent on the next load.
                    preferences.edit().putString("Cart", "no Cart").apply()
                    finish()
                    G.toast("سبد خرید با موفقیت خالی شد")
                }
                .show()
        }
    }

    /**
     * Rebuilding the list here re-reads the stored cart, so changes saved while this screen was
     * paused appear when it returns.
     */
    override fun onResume() {
        super.onResume()
        G.Activity = this
        val progressBar = findViewById<ProgressBar>(R.id.f)
        progressBar.indeterminateDrawable.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.MULTIPLY)
        G.context = this
        findViewById<ImageView>(R.id.Back_icon).setOnClickListener { onBackPressed() }
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences.edit()
        gson = Gson()
        setupRecyclerview()
    }


    private fun sendCart() {
        // subscribeOn(io) runs the request off the main thread, and observeOn(mainThread) lets
        // both callbacks change views.
        apiInterface.sendCart("Bearer ${preferences.getString("api_token", "no token")}", new!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ t ->
                btnSendCart.visibility = View.GONE
                f.visibility = View.GONE
                G.toast("سفارش شما با موفقیت ثبت شد")
                startActivity(Intent(this, OrdersActivity::class.java))
                overridePendingTransition(0, 0)
                // The stored cart is cleared only after the server accepts the order; on failure
                // it stays in place so the user can send again.
                editor.putString("Cart", "no Cart").apply()
                finish()

            }, { e ->
                G.toast(e.message)
                e.printStackTrace()
                btnSendCart.visibility = View.VISIBLE
                btnSendCart.text = "ارسال سبد خرید"
                f.visibility = View.GONE
                G.toast("مشکل در ارسال")
            })
    }

    private fun setupRecyclerview() {
        rvCartList.layoutManager = LinearLayoutManager(this)
        rvCartList.adapter = CartListAdapter(this, prepareJsonDataFromShared(), {
            // it is the removed row's position. For example, removing position 1 from 3 items
            // moves the old item 2 to position 1, and notifyItemRangeChanged(1, 2) rebinds from
            // there so the later rows get their new positions.
            listOrder.removeAt(it)
            rvCartList.adapter!!.notifyItemRemoved(it)
            rvCartList.adapter!!.notifyItemRangeChanged(it, listOrder.size)
            new!!.orderItems.removeAt(it)
            // Saving after every removal keeps the stored JSON equal to what the list shows.
            editor.putString("Cart", gson!!.toJson(new))
            editor.apply()
            if (rvCartList.adapter!!.itemCount == 0){
                G.toast("سبد خرید شما خالی میباشد")
                btnSendCart.visibility = View.GONE
            }
        }, 1)
        if (rvCartList.adapter!!.itemCount != 0){
            btnSendCart.isEnabled = true
            DeleteCart.visibility = View.VISIBLE

        }else{
            DeleteCart.visibility = View.GONE
        }

        rvCartList.adapter!!.notifyDataSetChanged()
    }

    private fun prepareJsonDataFromShared(): MutableList<CartReques.OrderItem> {
        listOrder.clear()
        cartJson = preferences.getString("Cart", "no Cart")
        // Any stored value other than the marker is parsed as a CartReques; a parsed cart with
        // zero items is handled like no cart and hides the send button.
        if (cartJson != "no Cart") {
            new = gson?.fromJson(cartJson, CartReques::class.java)
            val it = new!!
            if (it.orderItems.size > 0) {
                listOrder.addAll(it.orderItems)
            } else {
                G.toast("سبد خرید شما خالی میباشد")
                btnSendCart.visibility = View.GONE
            }
        }else {
            G.toast("سبد خرید شما خالی میباشد")
            btnSendCart.visibility = View.GONE
        }
        // Returns listOrder itself, the same list that the remove callback edits by index.
        return listOrder
    }
}
