/*
 * Hosts PayFragment in payFragmentHolder under the tag "pay". Apart from that, it sets G.context
 * and G.Activity and handles back navigation.
 */
package com.priremex.palgb.activitys

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.widget.Button
import android.widget.ImageView

import com.google.gson.Gson
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.fragment.PayFragment
import com.priremex.palgb.models.CartReques

class PayActivity : AppCompatActivity() {
    val apiInterface: APIInterface = APIInterface.create()
    var value: String? = null
    private val manager = supportFragmentManager
    var mainObject: CartReques? = null
    var new: CartReques? = null
    var listOrder: MutableList<CartReques.OrderItem> = mutableListOf()
    var listAddress: MutableList<CartReques.Addres> = mutableListOf()
    var gson: Gson? = null
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var btnSendCartf: Button? = null
    var btnGoToHome: Button? = null
    private var cardInterface: CardFragment.CardInterface? = null
    var DeleteCartf: ImageView? = null

    companion object {
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        G.context = this@PayActivity
        setContentView(R.layout.activity_pay)
        // replace puts a fresh PayFragment in the holder on every onCreate, including when the
        // activity is recreated with saved state.
        val transaction = manager.beginTransaction()
        transaction.replace(R.id.payFragmentHolder, PayFragment(),"pay")
        transaction.commit()
    }



    override fun onBackPressed() {
        super.onBackPressed()
        startActivity(Intent(this, HomeActivity::class.java))
        // Back always starts HomeActivity, and then clears this activity and the ones beneath it
        // with the same affinity.
        finishAffinity()
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Updated on each resume so G.Activity points to this screen while it is in front.
        G.Activity=this
    }

}
