package com.priremex.palgb.activitys

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.priremex.palgb.R
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_zoom.*

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Shows one product picture full screen. Extra "link": its path under the panel base URL, as
 * SlideImageAdapter loads it.
 */
class ZoomActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoom)

        Picasso.get().load("http://store.example/panel/" + intent.getStringExtra("link")).into(imgZoom)
    }
}
