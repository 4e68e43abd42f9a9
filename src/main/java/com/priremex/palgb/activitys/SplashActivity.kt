/*
 * Launch screen that checks for a network, plays an animated GIF, then after one second loads the
 * first-page data and hands it to HomeActivity through the shared G.FirstPageMainItem. onCreate
 * chooses between draw() and a full-screen offline dialog. draw() schedules splash() on the main
 * looper. splash() runs the request on an io thread and handles its result on the main thread. In
 * the offline dialog, retry re-enters the app through its launch intent and exit just finishes
 * this screen.
 */
package com.priremex.palgb.activitys

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar

import com.bumptech.glide.Glide
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.app.G
import com.priremex.palgb.models.FirstPageMainItem

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import android.support.v7.app.AppCompatActivity

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class SplashActivity : AppCompatActivity() {

    val apiInterface = APIInterface.create()
    /**
     * Wrapping the base context with Calligraphy applies its font substitution to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val prefs: SharedPreferences = getSharedPreferences(
            "data", Context.MODE_PRIVATE
        )
        prefs.edit().apply()


        // Any non-null active network counts as connected; if the server still can't be reached,
        // splash's error consumer runs instead.
        if (isNetworkConnected()) {
            draw()
        }
        else {
            val dialog = Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.errorwifi_dialog)
            // Not cancelable, so back presses and outside taps can't dismiss it; the user must
            // choose exit or retry.
            dialog.setCancelable(false)
            val exit = dialog.findViewById<Button>(R.id.exit)
            val retry = dialog.findViewById<Button>(R.id.retry)
            exit.setOnClickListener {
                finish()
            }
            retry.setOnClickListener {
                run {
                    val pm = baseContext.packageManager
                    // Re-enters the app through the package's launch intent with activities above
                    // it cleared, then finishes this screen.
                    val intent = pm.getLaunchIntentForPackage(baseContext.packageName)
                    intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
            }
            dialog.show()

        }
    }

    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // This only asks whether an active network exists, not whether it can reach the internet.
        return cm.activeNetworkInfo != null
    }

    private fun draw() {
        Glide.with(this)
            .asGif()
            .load(R.raw.originalpalanimation3)
            .into(findViewById<ImageView>(R.id.imgSplash))

        // Handler() binds to the main thread's looper, so splash() runs on the UI thread 1000 ms
        // later while the GIF plays.
        Handler().postDelayed({
            splash()
        }, 1000)
    }

    private fun splash() {
        // subscribeOn puts the network call on an io thread and observeOn delivers both consumers
        // on the main thread, so they can touch views and start activities.
        apiInterface.FirstPageMain().observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(
                Consumer<List<FirstPageMainItem>> {
                    Log.e("---> yes", it.toString())
                    // The list is stored in the shared global G before HomeActivity is started, so
                    // it is already in place when that activity starts.
                    G.FirstPageMainItem = it
                    startActivity(Intent(this, HomeActivity::class.java))
                    finish()
                },
                Consumer<Throwable> {
                    Log.e("---> yes", it.toString())
                    Log.e("posty", "error")
                    Log.e("posty", "error  ->" + it.message + "   " + it.localizedMessage)
                    // The null check covers a layout without this ProgressBar; after a failure the
                    // splash screen stays open and offers no retry.
                    if (findViewById<ProgressBar>(R.id.pbAdidas) != null) {
                        findViewById<ProgressBar>(R.id.pbAdidas).visibility = View.GONE
                    }
                    it.printStackTrace()
                }
            )

    }
}
