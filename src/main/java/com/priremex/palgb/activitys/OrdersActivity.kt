/*
 * Lists the user's orders, loaded by a Volley GET request that carries the api_token kept in the
 * "data" shared preferences. onCreate checks two things first. With no active network it shows
 * only a toast, and with no token it opens LoginActivity and finishes. giveOrders parses the JSON
 * array response into Orders objects for a vertical RecyclerView, and shows the progress bar while
 * the request runs. Both back paths start HomeActivity and call finishAffinity.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.priremex.palgb.R
import com.priremex.palgb.adapters.OrdersAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.Orders

import org.json.JSONArray
import org.json.JSONException

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class OrdersActivity : AppCompatActivity() {
    /**
     * Cleared before each parse, so reloading does not duplicate rows.
     */
    private val orders = ArrayList<Orders>()
    private var pb: ProgressBar? = null
    private var adapter: OrdersAdapter? = null
    /**
     * Assigned in onCreate before giveOrders runs; the !! reads in giveOrders and getHeaders
     * depend on that order.
     */
    private var preferences: SharedPreferences? = null

    companion object {
        init {
            // Runs once, when the class is first loaded, before any instance is created.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }

    private val isNetworkConnected: Boolean
        get() {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager

            // Only the presence of an active network is tested; the API itself is not contacted.
            return cm.activeNetworkInfo != null
        }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java))
        // finishAffinity closes this activity and the ones beneath it in the task that share its
        // affinity.
        finishAffinity()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the toasts and the layout manager below read G.context.
        G.context = this@OrdersActivity
        setContentView(R.layout.activity_orders)

        preferences = getSharedPreferences("data", MODE_PRIVATE)

        pb = findViewById(R.id.pb)

        findViewById<View>(R.id.Back_icon).setOnClickListener {
            startActivity(Intent(this@OrdersActivity, HomeActivity::class.java))
            finishAffinity()
        }

        val recycle = findViewById<RecyclerView>(R.id.recycle)
        recycle.layoutManager = LinearLayoutManager(G.context)

        if (isNetworkConnected) {
            // The default "no token" means nothing was stored, so the user is treated as not
            // logged in.
            if (preferences!!.getString("api_token", "no token") == "no token") {
                Toast.makeText(G.context, "شما هنوز وارد حساب کاربری خود نشده اید", Toast.LENGTH_SHORT).show()
                startActivity(Intent(G.context, LoginActivity::class.java))
                finish()
            } else {
                giveOrders()
            }
        } else {
            Toast.makeText(G.context, "ایترنت متصل نیست", Toast.LENGTH_SHORT).show()
        }
    }

    private fun giveOrders() {
        pb!!.setVisibility(View.VISIBLE)
        // A new request queue is created on every call.
        val queue = Volley.newRequestQueue(this@OrdersActivity)
        // Volley runs both listeners on the main thread, so they can update views directly.
        val stringRequest = object : StringRequest(Request.Method.GET, "https://api.example/panel/api/orders", Response.Listener<String> { response ->
            try {
                orders.clear()
                val jsonArray = JSONArray(response)
                // An empty array shows a toast and leaves the current adapter unchanged.
                if (jsonArray.length() > 0) {
                    for (i in 0 until jsonArray.length()) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        val order = Orders()
                        order.id = jsonObject.getInt("id")
                        order.number = jsonObject.getString("number")
                        order.status = jsonObject.getString("status")
                        order.notes = jsonObject.getString("notes")
                        order.created_at = jsonObject.getString("created_at")
                        order.address_id = jsonObject.getInt("address_id")
                        // The value is read as a string and then parsed again into a JSONArray for
                        // the order.
                        order.order_items = JSONArray(jsonObject.getString("order_items"))

                        orders.add(order)
                    }

                    adapter = OrdersAdapter(orders, this@OrdersActivity)
                    findViewById<RecyclerView>(R.id.recycle).adapter = adapter
                    adapter!!.notifyDataSetChanged()
                } else {
                    Toast.makeText(this@OrdersActivity, "سفارشی ثبت نشده است", Toast.LENGTH_SHORT).show()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            pb!!.setVisibility(View.GONE)
        }, Response.ErrorListener { volleyError ->
            Log.i("TAG", volleyError.toString())
            pb!!.setVisibility(View.GONE)
            Toast.makeText(this@OrdersActivity, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show()
        }) {

            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                // The token is read when the request is sent and goes out as a Bearer
                // Authorization header.
                params["Authorization"] = "Bearer " + preferences!!.getString("api_token", "no token")!!
                return params
            }
        }

        // Turns off Volley's response cache so each load fetches the orders again.
        stringRequest.setShouldCache(false)
        queue.add(stringRequest)
    }

    override fun onResume() {
        super.onResume()
        G.Activity=this
    }
}
