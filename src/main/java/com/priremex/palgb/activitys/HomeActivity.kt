/*
 * Hosts the shop's main screens: bottom icons swap fragments into fragmentHolder, and the cart
 * badge is rebuilt from the "Cart" JSON kept in shared preferences. Each icon tap commits a
 * replace onto the back stack, writes its tag into stack[0], highlights its own icon and resets
 * the one named by lastImage. onBackPressed reads stack[0] to decide between going back to the
 * brand screen and ending the process. When online, onCreate starts a version check whose dialog
 * leads to a store page or to a download. That download is signature-checked before the installer
 * is opened. preferences must be assigned in onCreate before onResume reads it.
 */
package com.priremex.palgb.activitys

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Process
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import cn.pedant.SweetAlert.SweetAlertDialog
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.app.G
import com.priremex.palgb.fragment.BrandsFragment
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.fragment.CategoryFragment
import com.priremex.palgb.fragment.WishListFragment
import com.priremex.palgb.models.CartReques

import java.io.File

import kotlinx.android.synthetic.main.activity_home.*

import org.json.JSONArray
import org.json.JSONException

class HomeActivity : AppCompatActivity(), CardFragment.CardInterface {
    /**
     * Tag of the screen last placed by onCreate or an icon; each navigation here overwrites it.
     */
    var lastFragmentTag: String? = null
    /**
     * Index 0 holds the tag that onBackPressed looks up, written by every icon tap; index 1 is set
     * to "brand" when onCreate places the first screen. Until an icon is tapped, index 0 stays
     * empty, so back finds no fragment and ends in the catch branch, which ends the process.
     */
    val stack: Array<String> = arrayOf("", "")
    /**
     * Key given to doDefaultIcon to decide which icon to draw plain before another one is
     * highlighted.
     */
    private var lastImage: String? = "imgCard"
    /**
     * Set true by onResume and by each icon tap; while false, back ends the process without
     * looking at stack.
     */
    var exitFlag = false
    /**
     * The one fragment manager used for every transaction in this activity.
     */
    private val manager = supportFragmentManager
    private var doubleBackToExitPressedOnce: Boolean = false
    /** The update download's wait dialog, closed when storage is refused. */
    private var updateProgress: SweetAlertDialog? = null
    /**
     * Assigned in onCreate, which runs before onResume reads the cart from it.
     */
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    val apiInterface = APIInterface.Factory.create()


    override fun onResume() {
        super.onResume()
        exitFlag = true
        // An empty cart gives "", so the badge is blank and not "0"; toIntOrNull below then turns
        // "" into 0.
        txtCardCount.text = prepareJsonDataFromShared()
        // The grids add to G.cardCount, so it must follow carts changed on other screens too.
        G.cardCount = txtCardCount.text.toString().toIntOrNull() ?: 0
        // Only the basket icon is drawn plain here; an icon that was highlighted before pausing
        // keeps its bold image.
        lastImage = "imgCard"
        doDefaultIcon(lastImage!!)

    }

    companion object {
        var details: Boolean = false
    }

    /**
     * Returns the number of cart items as text, e.g. "3" for three orderItems, or "" when the key
     * is missing or the list is empty.
     */
    private fun prepareJsonDataFromShared(): String {
        var opStr: String
        val js = preferences.getString("Cart", "no Cart")
        val gson = Gson()
        if (js != "no Cart") {
            val jsonData = gson.fromJson(js, CartReques::class.java)
            if (jsonData!!.orderItems.size > 0) {
                opStr = jsonData.orderItems.size.toString()
            } else {
                opStr = ""
            }
        } else {
            opStr = ""
        }
        return opStr
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        G.context = this
        // Must come before anything in this class reads the cart or api_token.
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        // Screen width in pixels, shared through G.
        G.width = displaymetrics.widthPixels
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val mdrawerToggle = ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // Without a reported network, no screen is placed and no icons get listeners; only the
        // blocking dialog below is shown.
        if (isNetworkConnected()) {
            cheackUpdate()
            var transaction = manager.beginTransaction()
            transaction.replace(R.id.fragmentHolder, BrandsFragment(), "brand")
            transaction.addToBackStack(null)
            transaction.commit()
            // Both the first screen and a later back to brands use this tag.
            stack[1] = "brand"
            lastFragmentTag = "brand"

            // onResume runs after this and replaces the text with the count read from preferences.
            txtCardCount.text = G.cardCount.toString()

            // Wish list screen: replaces the holder, resets the last highlighted icon and draws
            // the bookmark in bold.
            imgWishList.setOnClickListener {
                stack[0] = stack[1]
                stack[0] = "wish"
                val transaction = manager.beginTransaction()
                transaction.replace(R.id.fragmentHolder, WishListFragment(), "wish")
                transaction.addToBackStack(null)
                transaction.commit()
                lastFragmentTag = "wish"
                exitFlag = true
                doDefaultIcon(lastImage!!)
                imgWishList.setImageResource(R.drawable.ic_bookmarkbold)
                lastImage = "imgWishList"
            }
            // The profile screen opens only when an api_token is stored; otherwise LoginActivity
            // starts and the current screen and icons stay as they are.
            imgProfile.setOnClickListener {
                if (preferences.getString("api_token", "no api_token") != "no api_token") {
                    val transaction = manager.beginTransaction()
                    transaction.replace(R.id.fragmentHolder, UserInfoFragment(), "profile")
                    transaction.addToBackStack(null)
                    transaction.commit()
                    stack[0] = stack[1]
                    stack[0] = "profile"
                    lastFragmentTag = "profile"
                    exitFlag = true
                    doDefaultIcon(lastImage!!)
                    imgProfile.setImageResource(R.drawable.ic_personbold)
                    lastImage = "imgProfile"
                } else {
                    val intent = Intent(this@HomeActivity, LoginActivity::class.java)
                    startActivity(intent)
                }
            }


            // Resets the highlighted icon but neither highlights brands nor updates lastImage, so
            // lastImage still names the icon that was just drawn plain.
            imgBrands.setOnClickListener(View.OnClickListener {
                doDefaultIcon(lastImage!!)
                val transaction = manager.beginTransaction()
                transaction.replace(R.id.fragmentHolder, BrandsFragment(), "brand")
                transaction.addToBackStack(null)
                transaction.commit()
                stack[0] = stack[1]
                stack[0] = "brand"
                lastFragmentTag = "brand"
                exitFlag = true
            })

            // Basket screen; CardFragment reports count changes back through calc.
            imgCard.setOnClickListener {
                val transaction = manager.beginTransaction()
                transaction.replace(R.id.fragmentHolder, CardFragment(), "card")
                transaction.addToBackStack(null)
                transaction.commit()
                stack[0] = stack[1]
                stack[0] = "card"
                lastFragmentTag = "card"
                exitFlag = true
                doDefaultIcon(lastImage!!)
                imgCard.setImageResource(R.drawable.ic_basketbold)
                lastImage = "imgCard"
            }
            // Category screen, highlighted with the bold search icon.
            imgSearch.setOnClickListener {
                val transaction = manager.beginTransaction()
                transaction.replace(R.id.fragmentHolder, CategoryFragment(), "category")
                transaction.addToBackStack(null)
                transaction.commit()
                stack[0] = stack[1]
                stack[0] = "category"
                lastFragmentTag = "category"
                exitFlag = true
                doDefaultIcon(lastImage!!)
                imgSearch.setImageResource(R.drawable.ic_searchbold)
                lastImage = "imgSearch"
            }


        } else {
            // Full-screen and not cancellable, so the user must pick exit or retry.
            val alert = Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
            alert.requestWindowFeature(Window.FEATURE_NO_TITLE)
            alert.setContentView(R.layout.errorwifi_dialog)
            alert.setCancelable(false)
            val cancel = alert.findViewById<Button>(R.id.exit)
            val send = alert.findViewById<Button>(R.id.retry)
            cancel.setOnClickListener {
                finish()
            }
            send.setOnClickListener {

                // Retry relaunches the app's own launch intent with CLEAR_TOP and closes this
                // instance, so onCreate checks the network again.
                val pm = baseContext.packageManager
                val intent = pm.getLaunchIntentForPackage(baseContext.packageName)
                intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
            alert.show()
        }

        // Recounts the cart into G.cardCount; any exception during parsing leaves the previous
        // count in place.
        try {
            val js = preferences.getString("Cart", "no Cart")
            val gson = Gson()
            val jsonData = gson.fromJson(js, CartReques::class.java)
            G.context = this
            G.cardCount = jsonData.orderItems.size
        } catch (e: Exception) {
        }
        // Handles the return from payment: the URI text is searched, and "success" is tested
        // first, so a URI holding both words counts as a success. Both outcomes open
        // OrdersActivity; any other view URI is ignored.
        if (intent.data != null) {
            if (Intent.ACTION_VIEW == intent.action) {
                var uri = intent.data.toString()

                if (uri.contains("success")) {
                    G.toast("پرداخت با موفقیت انجام شد")
                    var intent = Intent(this, OrdersActivity::class.java)
                    startActivity(intent)

                } else if (uri.contains("fail")) {
                    G.toast("پرداخت ناموفق")
                    var intent = Intent(this, OrdersActivity::class.java)
                    startActivity(intent)
                }

            }
        }
    }

    /**
     * Maps a key to its plain drawable; keys with no branch, such as "imgBrands", change nothing.
     * Failures are only logged.
     */
    private fun doDefaultIcon(lastImage: String) {
        try {
            when (lastImage) {
                "imgSearch" -> imgSearch.setImageResource(R.drawable.ic_search2)
                "imgCard" -> imgCard.setImageResource(R.drawable.ic_basket7)
                "imgProfile" -> imgProfile.setImageResource(R.drawable.ic_person_n)
                "imgWishList" -> imgWishList.setImageResource(R.drawable.ic_bookmark)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("set icon for bottomMenu", Unit.toString())
        }
    }

    /**
     * Only checks that a default network is reported; it does not test whether the server can be
     * reached.
     */
    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val ni = cm.activeNetworkInfo
        return ni != null
    }

    /**
     * Traced cases: stack[0] naming a found "brand" fragment ends the process; another found tag
     * leads back to brands; a tag with no fragment throws at !! and the catch ends the process.
     */
    override fun onBackPressed() {
        Log.i("exi", exitFlag.toString())

        try {

            if (exitFlag == true) {
                val f = supportFragmentManager.findFragmentByTag(stack[0])!!
                if (f.tag == "brand") {
                    Log.e("f","finish" + supportFragmentManager.findFragmentByTag("brand")!!.tag)
                    Process.killProcess(Process.myPid())
                    System.exit(0)
                }
                else{
                    // After this, stack[0] is "brand", so the next back press either finds a
                    // "brand" fragment or throws, and both paths end the process.
                    val transaction = manager.beginTransaction()
                    transaction.addToBackStack(null)
                    // Placed without a tag, unlike the brand screen in onCreate.
                    transaction.replace(R.id.fragmentHolder, BrandsFragment())
                    transaction.commit()
                    stack[0] = stack[1]
                    stack[0] = "brand"
                    // Draws the highlighted icon plain; brands itself is never highlighted.
                    doDefaultIcon(lastImage!!)
                }

            } else {
                Process.killProcess(Process.myPid())
                System.exit(0)
            }
        } catch (e: Exception) {
            Process.killProcess(Process.myPid())
            System.exit(0)
        }
    }

    /**
     * The server answers with a JSON array, and only the first object's "value" is read. For
     * example, "2.1" against G.version "2.0" and G.versionpre "1.9" opens the update dialog.
     * Request errors, and replies that are not such an array, are ignored.
     */
    fun cheackUpdate() {
        // A new queue is built on each call.
        val queue = Volley.newRequestQueue(this)
        val url = "http://www.shop.example/panel/api/apicheck"
        val sr = object : StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
            try {
                // The first element must be an object with a string "value"; a missing key or an
                // empty array throws JSONException and is only printed.
                val ver = JSONArray(response)
                val current = ver.getJSONObject(0)
                if (current.getString("value") != G.version && current.getString("value") != G.versionpre) {
                    dialogUpdate()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener {}){
        }
        // Each check goes to the server and never takes a cached answer.
        sr.setShouldCache(false)
        queue.add(sr)
    }

    /**
     * Not cancellable and with the cancel button hidden, so downloading is the only way out; its
     * cancel listener would close the activity if that button were shown.
     */
    fun dialogUpdate() {
        val dialog = SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("بروزرسانی برنامه")
                .setContentText("لطفا نسخه جدید برنامه را نصب کنید")
                .setCancelText(" بستن ")
                .setConfirmText(" دانلود ")
                .showCancelButton(false)
                .setCancelClickListener(SweetAlertDialog.OnSweetClickListener { sDialog ->
                    sDialog.cancel()
                    finish()
                })
                .setConfirmClickListener(SweetAlertDialog.OnSweetClickListener { sweetAlertDialog ->
                    sweetAlertDialog.dismiss()

                    // Wait dialog kept in updateProgress so a denied permission can close it.
                    val dialog = SweetAlertDialog(this@HomeActivity, SweetAlertDialog.PROGRESS_TYPE)
                    dialog.progressHelper.barColor = resources.getColor(R.color.colorAccent)
                    dialog.setTitleText("لطفا صبر کنید")
                    dialog.setCancelable(false)
                    dialog.show()
                    updateProgress = dialog
                    // G.Bazar picks between opening the store app named in the intent for this
                    // package and downloading the file directly.
                    if (G.Bazar) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("bazaar://details?id=" + G.PACKAGE_NAME)
                        intent.setPackage("com.farsitel.bazaar")
                        startActivity(intent)
                        // Back from the store finds the update dialog again.
                        dialog.dismiss()
                        dialogUpdate()
                    } else {
                        // When the permission is already granted the download starts now;
                        // otherwise the request dialog opens and onRequestPermissionsResult
                        // continues the flow.
                        var isPermission = isStoragePermissionGranted()
                        if (isPermission)
                            install()
                    }
                })
        dialog.setCancelable(false)
        dialog.show()

    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        when (requestCode) {
            // 28 is the request code passed by isStoragePermissionGranted.
            28 -> {
                // If request is cancelled, the result arrays are empty.

                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    install()

                } else {
                    Toast.makeText(this@HomeActivity, "مجوز داده نشد", Toast.LENGTH_SHORT).show()
                    // On refusal the wait dialog closes and the update dialog is shown again, so
                    // the user is asked once more.
                    updateProgress?.dismiss()
                    dialogUpdate()
                }
                return
            }

            else -> {
                // Ignore all other requests.
            }
        }
    }

    private fun isStoragePermissionGranted(): Boolean {
        // From API 23 the write permission is checked at run time; a request is sent and false
        // returned when it is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 28)
                return false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true
        }
    }


    /**
     * Downloads the update into the public Downloads folder, then waits for a completion broadcast
     * to verify and install it.
     */
    private fun install() {
        // Ends with "/" so the file name below joins directly.
        val destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"
        val fileName = "Example Shop.apk"
        val uri = Uri.parse("file://$destination$fileName")

        //Delete update file if exists
        val file = File(destination + fileName)
        // Removes an earlier copy so the download manager can write to the same name.
        if (file.exists())
            file.delete()

        //get url of app on server
        val url = "http://shop.example/download"

        //set downloadmanager
        val request = DownloadManager.Request(Uri.parse(url))
        // Both Wi-Fi and mobile data may carry the download.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setTitle(G.context.getString(R.string.app_name))
        request.setDescription("Update Example Shop")

        //set destination
        request.setDestinationUri(uri)

        // get download service and enqueue file
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)
        // Same File that was deleted above; the receiver checks and installs it once the download
        // completes.
        val filew= file
        //set BroadcastReceiver to install app when .apk is downloaded
        val onComplete = object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context, intent: Intent) {
                // An archive that fails the check is deleted and the receiver removes itself
                // without starting the installer.
                if (!isSignedLikeThisApp(filew)) {
                    Toast.makeText(ctxt, "فایل دانلود شده معتبر نیست", Toast.LENGTH_SHORT).show()
                    if (filew.exists())
                        filew.delete()
                    unregisterReceiver(this)
                    return
                }
                val install = Intent(Intent.ACTION_VIEW)
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    install.setDataAndType(uri, "application/vnd.android.package-archive")
                } else {
                    val contentUri = FileProvider.getUriForFile(G.context, "com.priremex.palgb.fileW", filew)
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive")
                }
                startActivity(install)

                unregisterReceiver(this)
                // The activity closes once the installer is launched.
                finish()
            }
        }
        // Registered for notification clicks, where it only shows a please-wait toast.
        val onError = object : BroadcastReceiver() {
            override fun onReceive(ctxt: Context, intent: Intent) {
                Toast.makeText(ctxt, "در حال دانلود لطفا صبر کنید", Toast.LENGTH_SHORT).show()
            }
        }
        //register receiver for when .apk download is compete
        registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        //register receiver for when the download notification is clicked
        registerReceiver(onError, IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED))

    }


    /**
     * True only when the archive can be read, has this app's package name, and has a non-empty
     * signature set equal, ignoring order, to the installed app's set. For example, an archive
     * with the same package name but another signer gives false; any exception also gives false.
     */
    private fun isSignedLikeThisApp(file: File): Boolean {
        return try {
            val pm = packageManager
            val archive = pm.getPackageArchiveInfo(file.absolutePath, PackageManager.GET_SIGNATURES) ?: return false
            if (archive.packageName != packageName) return false
            val installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSignatures = archive.signatures ?: return false
            val installedSignatures = installed.signatures ?: return false
            archiveSignatures.isNotEmpty() && archiveSignatures.toSet() == installedSignatures.toSet()
        } catch (e: Exception) {
            false
        }
    }


    /**
     * Called by CardFragment; 0 blanks the badge, as prepareJsonDataFromShared does for an empty
     * cart. G.cardCount is not changed here.
     */
    override fun calc(count: Int) {

        if (count == 0)
            txtCardCount.text = ""
        else
            txtCardCount.text = count.toString()
        Log.e("countActivity", count.toString())

    }
}
