/*
 * Shows the store's about screen. Each info row opens its web page in whatever app handles a view
 * intent, the support row shows AboutUsDialog, the orders row starts OrdersActivity, and back
 * finishes the activity.
 */
package com.priremex.palgb.activitys

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.priremex.palgb.R
import com.priremex.palgb.dialogs.AboutUsDialog

import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        txtAsl.setOnClickListener {
            openURL("https://shop.example/info/original/")
        }
        txtBestPrice.setOnClickListener {
            openURL("https://shop.example/info/price/")
        }
        txtSizeGuid.setOnClickListener {
            openURL("https://shop.example/info/size/")
        }
        txt24saat.setOnClickListener {
            openURL("https://shop.example/info/support24/")
        }
        txtReject.setOnClickListener {
            openURL("https://shop.example/info/return/")
        }
        txtAboutPriremex.setOnClickListener {
            openURL("https://shop.example/info/aboutus/")
        }
        txtWebRule.setOnClickListener {
            openURL("https://shop.example/info/low/")
        }

        txtExpress.setOnClickListener {
            openURL("https://shop.example/info/express/")
        }

        txtFAQ.setOnClickListener {
            openURL("https://shop.example/help/faq/")
        }
        txtSupport.setOnClickListener {
            // Inside this lambda, this is the activity itself, which serves as the dialog's
            // context.
            AboutUsDialog(this).show()
        }

        txtOrders.setOnClickListener {
            startActivity(Intent(this, OrdersActivity::class.java))
        }


        txtBack.setOnClickListener { finish() }

    }


    // Opens only https links, switched to http
    private fun openURL(openUrl: String) {

        if (openUrl[4].toString() == "s") {
            val url = openUrl.replace("https://", "http://")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setData(Uri.parse(url))
            startActivity(intent)

        }
    }
}
