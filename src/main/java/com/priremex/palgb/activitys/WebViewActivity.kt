/*
 * Opened by the description and toggle click listeners, which pack the product's name, description
 * and id as extras; onCreate puts the name in the toolbar title and loads the description into the
 * web view as HTML. The id extra is not read here, and the up arrow finishes the activity.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import com.priremex.palgb.R

import kotlinx.android.synthetic.main.activity_web_view.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Shows a product's full description. Extras: "name" (the title) and "description" (HTML).
 */
class WebViewActivity : AppCompatActivity() {

    /**
     * Wrapping the base context lets the Calligraphy library apply its fonts to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        setSupportActionBar(toolbar)
        // The !! relies on setSupportActionBar having just installed the toolbar; a missing name
        // extra gives a null title.
        supportActionBar!!.title = intent.getStringExtra("name")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // A missing description extra loads an empty page instead of passing null to the web view.
        webView.loadDataWithBaseURL(null, intent.getStringExtra("description") ?: "", "text/html", "utf-8", null)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
