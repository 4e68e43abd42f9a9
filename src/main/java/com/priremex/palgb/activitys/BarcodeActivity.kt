/*
 * Scans barcodes with a ZXing camera view and looks each decoded text up on the backend; when a
 * product is found, it opens ShowActivity with that product's id and closes the scanner. The
 * scanner view becomes the content only after the permission checks pass, either at startup or in
 * the permission callback. onResume registers this activity as the result handler and starts the
 * camera, and onPause stops it, so the camera is held only while the screen is in front.
 */
package com.priremex.palgb.activitys

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Toast

import com.google.zxing.Result
import com.priremex.palgb.APIInterface
import com.priremex.palgb.app.G
import com.priremex.palgb.models.BarcodeModel

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import me.dm7.barcodescanner.zxing.ZXingScannerView

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class BarcodeActivity : AppCompatActivity(), ZXingScannerView.ResultHandler {

    /**
     * Created in onCreate, which runs before onResume, so the view exists whenever the camera is
     * started or stopped.
     */
    private lateinit var mScannerView: ZXingScannerView

     companion object {
         /**
          * Kept in the companion, so one value is shared by every instance and outlives any single
          * activity.
          */
         var barcodePost:BarcodeModel?=null
     }
    /**
     * Wrapping the base context lets Calligraphy apply its font to the views this activity
     * inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mScannerView = ZXingScannerView(this)   // Programmatically initialize the scanner view

        // The scanner is shown at once only if all three permissions are already granted;
        // otherwise the request path below decides.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED&&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            setContentView(mScannerView)  // Set the scanner view as the content view
        }else{
            checkRunTimePermission()

        }


    }

    private fun checkRunTimePermission () {
        val permissions: Array<String> = arrayOf(Manifest.permission.CAMERA)


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The same request code is matched in onRequestPermissionsResult to tell this request
            // apart.
            requestPermissions( permissions, 11111)
        } else {
            // Below Android M, permissions are granted at install time, so the scanner view is
            // shown without asking.
            setContentView(mScannerView)  // Set the scanner view as the content view

        }

    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)



        // The loop runs exactly once, over the camera permission state read fresh here rather than
        // taken from grantResults.
        for (i in intArrayOf(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA))){

            when(requestCode){
                11111->
                    if(i == PackageManager.PERMISSION_GRANTED){
                        setContentView(mScannerView)  // Set the scanner view as the content view
                    }else {
                        // On denial, no content view is set, so the scanner never starts reading
                        // codes.
                        Toast.makeText( this, "دسترسی استفاده از دوربین داده نشده", Toast.LENGTH_SHORT).show()
                    }



            }




        }


    }



    override fun handleResult(rawResult: Result) {

        Toast.makeText(this, rawResult.text, Toast.LENGTH_SHORT).show()

        G.toast("لطفا صبر کنید")
        Log.e("barcode->", rawResult.text)

        APIInterface.create().Barcode(rawResult.text.replace("http://",""))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())?.subscribe({ result ->
            if (result.info.id.toString().isNotEmpty()){

                // The product id goes to ShowActivity as a String extra named "id". finish() then
                // removes the scanner from the back stack.
                startActivity(Intent(this@BarcodeActivity, ShowActivity::class.java).putExtra("id",result.info.id.toString()))
                finish()
            }

        }, { error ->
            error.printStackTrace()
            // Only a failed lookup lets the next code be decoded, so one code sends one request.
            mScannerView.resumeCameraPreview(this)

        })
    }

    override fun onResume() {
        super.onResume()
        G.Activity = this
        mScannerView.setResultHandler(this)
        mScannerView.startCamera()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        mScannerView.stopCamera()

    }

    override fun onPause() {
        super.onPause()
        // Stopping here releases the camera whenever the activity leaves the foreground; onResume
        // starts it again.
        mScannerView.stopCamera()
    }
}
