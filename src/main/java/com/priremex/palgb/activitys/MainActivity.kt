/*
 * Runs the app's home screen: on create it checks connectivity, then builds the drawer menu from a
 * bundled JSON asset, fetches the first-page feed over the network and starts an update check;
 * with no connection it shows a blocking full-screen dialog instead. Clicking a drawer group
 * either opens another screen or resizes the list by measuring its rows. onResume redraws the cart
 * button with a count badge read from shared preferences. Updating runs in order: cheackUpdate
 * compares a remote version, dialogUpdate asks the user, isStoragePermissionGranted or
 * onRequestPermissionsResult gates storage, and install downloads the package and opens the
 * installer once DownloadManager reports completion.
 */
package com.priremex.palgb.activitys

import android.Manifest
import android.app.Dialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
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
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.minibugdev.drawablebadge.BadgePosition
import com.minibugdev.drawablebadge.DrawableBadge
import cn.pedant.SweetAlert.SweetAlertDialog
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.CountryAdapter
import com.priremex.palgb.adapters.FirstPageAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.dialogs.AboutUsDialog
import com.priremex.palgb.models.FirstPage
import com.priremex.palgb.models.ModelCountry
import com.priremex.palgb.models.Model_Dish

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Also serves as the listener for the province spinner, so a selection there is saved to
 * preferences through onItemSelected.
 */
class MainActivity : AppCompatActivity(), OnItemSelectedListener {

    /**
     * Backed by the private "data" preferences file, which holds the cart JSON, the api token and
     * the chosen city; set in onCreate before any reader runs.
     */
    lateinit var preferences: SharedPreferences
    /**
     * A single editor reused for every write; onItemSelected commits through it.
     */
    lateinit var editor: SharedPreferences.Editor
    /**
     * Read in parallel with provincesId by spinner position, so both lists must hold the same
     * number of entries in the same order.
     */
    private var provinces: List<String> = ArrayList()
    private var provincesId: List<String> = ArrayList()

    /**
     * True for two seconds after the first back press; a second press inside that window leaves
     * the screen.
     */
    private var doubleBackToExitPressedOnce: Boolean = false
    /** The update download's wait dialog, closed when storage is refused. */
    private var updateProgress: SweetAlertDialog? = null
    private lateinit var evList: ExpandableListView
    private lateinit var objAdapter: CountryAdapter
    /**
     * Replaced with a fresh list inside fnData, so the adapter must be built after fnData returns
     * to receive the filled list.
     */
    private var alMain = java.util.ArrayList<ModelCountry>()
    val apiInterface = APIInterface.create()

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Stored globally so helpers such as G.toast and the install receiver can reach a context.
        G.context = this

        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        // Screen width in pixels, kept in G for other screens to read.
        G.width = displaymetrics.widthPixels

        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        val spinner: Spinner = findViewById(R.id.spProvinces)
        spinner.onItemSelectedListener = this
        preferences = getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences.edit()

        // Opens the store site; with no browser installed the exception is caught and a toast is
        // shown.
        logoinmenu.setOnClickListener {
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://store.example"))
            try {
                startActivity(browserIntent)
            } catch (e: ActivityNotFoundException) {
                G.toast("هیچ مرورگری یافت نشد")
            }
        }

        // Checks only that an active network exists, not that the server can be reached.
        if (isNetworkConnected()) {
            cheackUpdate()
            // Must run before the adapter is created, because it replaces alMain with the parsed
            // list.
            fnData()
            evList = findViewById(R.id.ev_menu)
            objAdapter = CountryAdapter(this, alMain)
            evList.setAdapter(objAdapter)
            // Returning false lets the list still toggle the group after setListViewHeight has
            // run, which is why that method measures the state the list is about to take.
            evList.setOnGroupClickListener { elv, _, groupPosition, _ ->
                setListViewHeight(elv, groupPosition)
                false
            }
            // Sizes the list once with every group collapsed, so it can sit at full height inside
            // a scrolling parent.
            setExpandableListViewHeightBasedOnChildren(evList)
            rvMain.layoutManager = LinearLayoutManager(this)

            btnCart.setOnClickListener {
                startActivity(Intent(this, CartListActivity::class.java))
            }
            Search_appbar.setOnClickListener {
                startActivity(Intent(this, SearchActivity::class.java))
            }
        } else {
            // Full-screen and not cancelable, so the user must pick exit or retry.
            val dialogNoInternet = Dialog(this@MainActivity, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
            dialogNoInternet.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogNoInternet.setContentView(R.layout.errorwifi_dialog)
            dialogNoInternet.setCancelable(false)
            val btnExit = dialogNoInternet.findViewById<Button>(R.id.exit)
            val btnReTry = dialogNoInternet.findViewById<Button>(R.id.retry)
            btnExit.setOnClickListener {
                finish()
            }
            btnReTry.setOnClickListener {
                // Relaunch the app from its launcher entry
                val restartIntent = baseContext.packageManager.getLaunchIntentForPackage(baseContext.packageName)
                // CLEAR_TOP together with finish() starts the launcher activity afresh, which runs
                // the connectivity check again.
                restartIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(restartIntent)
                finish()
            }
            dialogNoInternet.show()
        }

        // Result of a payment coming back through a VIEW deep link
        if (intent.data != null && Intent.ACTION_VIEW == intent.action) {
            // The word "success" is tested first, so a URI holding both words counts as a success;
            // a URI with neither shows nothing.
            val uri = intent.data!!.toString()
            if (uri.contains("success")) {
                Toast.makeText(this, "پرداخت با موفقیت انجام شد", Toast.LENGTH_SHORT).show()
                val i = Intent(this, OrdersActivity::class.java)
                startActivity(i)
            } else if (uri.contains("fail")) {
                Toast.makeText(this, "پرداخت ناموفق", Toast.LENGTH_SHORT).show()
                val i = Intent(this, OrdersActivity::class.java)
                startActivity(i)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        G.Activity = this
        // Guards against a layout that has no cart button.
        if (findViewById<View>(R.id.btnCart) != null) {
            // The cart is saved as a JSON string; the "no Cart" default marks that no cart has
            // been saved yet.
            val jsonBody = preferences.getString("Cart", "no Cart")
            if (jsonBody != "no Cart") {
                val jsonObject = JSONObject("" + jsonBody)
                // The badge count is the number of entries in order_items, so three items show
                // "3".
                val itemCount = jsonObject.getJSONArray("order_items").length()
                // maximumCounter(99) caps the number the badge shows; larger counts are displayed
                // at the cap.
                val badge = DrawableBadge.Builder(this)
                        .drawableResId(R.drawable.cart2)
                        .badgeColor(R.color.badgeColor)
                        .badgeSize(R.dimen.badge_size)
                        .badgePosition(BadgePosition.TOP_RIGHT)
                        .textColor(R.color.textColor)
                        .showBorder(false)
                        .badgeBorderColor(R.color.borderColor)
                        .badgeBorderSize(R.dimen.badge_border_size)
                        .maximumCounter(99)
                        .build().get(itemCount)
                btnCart.setImageDrawable(badge)
            } else {
                btnCart.setImageDrawable(resources.getDrawable(R.drawable.cart2))
            }
        }
    }

    private fun isNetworkConnected(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null means no network is active; a network that is connected but cannot reach the server
        // still returns true.
        return cm.activeNetworkInfo != null
    }

    /**
     * Groups 0, 1 and 5 to 12 open another screen or action; every other position, such as 2, 3, 4
     * or anything past 12, recomputes the list height instead.
     */
    private fun setListViewHeight(listView: ExpandableListView, group: Int) {
        val listAdapter = listView.expandableListAdapter
        when (group) {
            0 -> {
                startActivity(Intent(this, NewProductActivity::class.java))
            }
            1 -> {
                startActivity(Intent(this, ProductActivity::class.java))
            }
            5 -> {
                startActivity(Intent(this, RestockActivity::class.java))
            }
            6 -> {
                startActivity(Intent(this, DiscountActivity::class.java))
            }
            7 -> {
                // Assigns the activity's own intent property, so getIntent() returns this new
                // intent from then on.
                intent = Intent(this, OrdersActivity::class.java)
                startActivity(intent)
            }
            8 -> {
                startActivity(Intent(this, WishListActivity::class.java))
            }
            9 -> {
                intent = Intent(this, BarcodeActivity::class.java)
                startActivity(intent)
            }
            10 -> {
                val apiToken = preferences.getString("api_token", "no api_token")
                if (apiToken != "no api_token") {
                    startActivity(Intent(this, UserActivity::class.java))
                } else {
                    intent = Intent(this, LoginActivity::class.java)
                    startActivity(intent)
                }
            }
            11 -> AboutUsDialog(this).show()
            12 -> {
                val longitude = 48.5118518
                val latitude = 34.778103
                // Formats with Locale.ENGLISH so the decimal separator is always a dot, which the
                // geo URI needs; latitude comes before longitude.
                val strUri = String.format(Locale.ENGLISH,
                        "geo:%f,%f", latitude, longitude)
                val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse(strUri))
                // resolveActivity returns null when no app handles geo URIs, which avoids an
                // ActivityNotFoundException.
                if (mapIntent.resolveActivity(this.packageManager) != null) {
                    startActivity(mapIntent)
                } else {
                    G.toast("برنامه مسیریابی یافت نشد")
                }
            }
            else -> {
                // Children are measured at the list's current width with unbounded height, so each
                // row reports its natural height.
                val desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.EXACTLY)
                var totalHeight = 0
                var view: View?
                for (i in 0 until listAdapter.groupCount) {
                    view = listAdapter.getGroupView(i, false, null, listView)
                    view!!.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                    totalHeight += view.measuredHeight
                    // Adds children for groups that are open and not the clicked one, plus the
                    // clicked group when it is closed, because the click will toggle it. Example:
                    // group 3 is collapsed with four children, so clicking it adds those four
                    // heights; clicking it while open leaves them out.
                    if ((listView.isGroupExpanded(i) && i != group)
                            || (!listView.isGroupExpanded(i) && i == group)) {
                        for (j in 0 until listAdapter.getChildrenCount(i)) {
                            view = listAdapter.getChildView(i, j, false, null, listView)
                            view!!.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
                            totalHeight += view.measuredHeight
                        }
                    }
                }
                val params = listView.layoutParams
                // One divider sits between each pair of groups, so with five groups four divider
                // heights are added.
                params.height = totalHeight + listView.dividerHeight * (listAdapter.groupCount - 1)
                listView.layoutParams = params
                listView.requestLayout()
            }
        }
    }

    /**
     * Turns each "country" entry of the asset into a menu group whose children come from its
     * "dishes" array, then requests the first-page feed.
     */
    private fun fnData() {
        val json = loadJSONFromAsset()
        try {
            val jsonRootObject = JSONObject(json)
            val jsonArray = jsonRootObject.getJSONArray("country")
            alMain = ArrayList()
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                val jsonArray2 = jsonObject.getJSONArray("dishes")
                val model = ModelCountry()
                val alSub = ArrayList<Model_Dish>()
                for (j in 0 until jsonArray2.length()) {
                    val jsonObject2 = jsonArray2.getJSONObject(j)
                    val modelDish = Model_Dish()
                    modelDish.str_name = jsonObject2.getString("dishname")
                    modelDish.str_description = jsonObject2.getString("description")
                    modelDish.str_image = jsonObject2.getString("image")
                    alSub.add(modelDish)
                }
                // Each group keeps its own dish list; a country with an empty dishes array gets a
                // group with no children.
                model.al_state = alSub
                model.str_country = jsonObject.getString("name")
                alMain.add(model)
            }

            // The request sits inside the try block, so an asset that fails to parse skips the
            // feed request as well.
            apiInterface.FirstPage()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ FirstPages ->
                        val listFirstPage = ArrayList<FirstPage>()
                        for (i in FirstPages.indices)
                            // Only entries whose type is "1" are shown; an empty result still
                            // installs an adapter with no rows.
                            if (FirstPages[i].type == "1")
                                listFirstPage.add(FirstPages[i])
                        val adapter = FirstPageAdapter(this@MainActivity, listFirstPage, rvMain)
                        G.Activity = this@MainActivity
                        adapter.setOnLoadMoreListener(object : FirstPageAdapter.OnLoadMoreListener {
                            override fun onLoadMore() {
                                // Appends a FirstPage built from -1010 and empty strings to the
                                // same list the adapter was given.
                                listFirstPage.add(FirstPage(-1010, "", "", "", "", "", 1, ""))
                            }
                        })
                        rvMain.adapter = adapter
                        // On success both views are hidden; on error only f is hidden and a toast
                        // is shown.
                        spProvinces.visibility = View.GONE
                        f.visibility = View.GONE
                    }, { t ->
                        f.visibility = View.GONE
                        Toast.makeText(G.context, "لیست خالی میباشد", Toast.LENGTH_SHORT).show()
                        t.printStackTrace()
                    })
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Measures every group, plus the children of groups already open, and sets the result as the
     * list's fixed height, top and bottom padding included.
     */
    private fun setExpandableListViewHeightBasedOnChildren(listView: ExpandableListView) {
        val adapter = listView.expandableListAdapter as CountryAdapter
        var totalHeight = listView.paddingTop + listView.paddingBottom
        var groupItem: View?
        for (i in 0 until adapter.groupCount) {
            groupItem = adapter.getGroupView(i, false, null, listView)
            // measure(0, 0) passes UNSPECIFIED for both axes, so the group reports its natural
            // size.
            groupItem!!.measure(0, 0)
            totalHeight += groupItem.measuredHeight
            if (listView.isGroupExpanded(i)) {
                for (j in 0 until adapter.getChildrenCount(i)) {
                    var listItem = adapter.getChildView(i, j, false, null, listView)
                    // Gives the row layout params before measuring, because a view inflated with a
                    // null parent may have none.
                    listItem.layoutParams = ViewGroup.LayoutParams(0, 0)
                    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    totalHeight += listItem.measuredHeight
                }
            }
        }
        val params = listView.layoutParams
        var height = totalHeight + listView.dividerHeight * (adapter.groupCount - 1)
        // A tiny or negative total, such as zero groups where the divider term becomes negative,
        // is raised to 100 pixels so the list stays visible.
        if (height < 10)
            height = 100
        params.height = height
        listView.layoutParams = params
        listView.requestLayout()
    }

    /**
     * Reads dishes.json from the assets into a UTF-8 string, or returns null when opening or
     * reading fails.
     */
    private fun loadJSONFromAsset(): String? {
        var json: String? = null
        try {
            val inputStream = assets.open("dishes.json")
            // available() is taken as the whole file size, and a single read() fills the buffer
            // with it.
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            val charset: Charset = Charset.forName("UTF-8")
            json = String(buffer, charset)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
        return json
    }

    /**
     * Saves the city name and id found at the same position, so position 2 stores provinces[2] and
     * provincesId[2].
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
        editor.putString("city", "" + provinces[i])
        editor.putString("cityId", "" + provincesId[i])
        // commit writes synchronously, so the values are on disk before the call returns.
        editor.commit()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }

    override fun onBackPressed() {
        // An open drawer consumes the back press before the double-press exit logic is reached.
        if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawer(Gravity.START)
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed()
                return
            }
            G.toast("برای خروج دوباره کلیک کنید")
            doubleBackToExitPressedOnce = true
            // Resets the flag after 2000 ms, so the second press must come within that window.
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, (2 * 1000).toLong())
        }
    }

    /**
     * Asks the server for the current version and shows the update dialog when it matches neither
     * G.version nor G.versionpre.
     */
    fun cheackUpdate() {
        val requestQueue = Volley.newRequestQueue(this)
        val request = object : StringRequest(Request.Method.GET, "https://www.store.example/panel/api/apicheck", Response.Listener<String> { response ->
            try {
                // Only the "value" field of the first array element is read; a response that is
                // not an array lands in the JSONException catch.
                val jsonObject: JSONObject = JSONArray(response).getJSONObject(0)
                if (jsonObject.getString("value") != G.version && jsonObject.getString("value") != G.versionpre) {
                    dialogUpdate()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener {
        }) {}
        // Turns off Volley's response cache, so each check fetches fresh data.
        request.setShouldCache(false)
        requestQueue.add(request)
    }

    fun dialogUpdate() {
        // The dialog cannot be dismissed and its cancel button is hidden, so confirm is the only
        // way forward.
        val dialog = SweetAlertDialog(this@MainActivity, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("بروزرسانی برنامه")
                .setContentText("لطفا نسخه جدید برنامه را نصب کنید")
                .setCancelText(" بستن ")
                .setConfirmText(" دانلود ")
                .showCancelButton(false)
                .setCancelClickListener(SweetAlertDialog.OnSweetClickListener { sDialog ->
                    sDialog.cancel()
                    finish()
                })
                .setConfirmClickListener { sDialog ->
                    sDialog.dismiss()
                    // A progress dialog covers the screen while the update proceeds; it is kept in
                    // updateProgress so a refused permission can close it.
                    val sd = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                    sd.progressHelper.barColor = resources.getColor(R.color.colorAccent)
                    sd.setTitleText("لطفا صبر کنید")
                    sd.setCancelable(false)
                    sd.show()
                    updateProgress = sd
                    // When G.Bazar is set, the store app's details page is opened instead of a
                    // direct download, and the update dialog is shown again right after.
                    if (G.Bazar) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse("bazaar://details?id=" + G.PACKAGE_NAME)
                        intent.setPackage("com.farsitel.bazaar")
                        this@MainActivity.startActivity(intent)
                        sd.dismiss()
                        dialogUpdate()
                    } else {
                        // When permission is still pending, install is called later from
                        // onRequestPermissionsResult.
                        if (isStoragePermissionGranted()) {
                            install()
                        }
                    }
                }
        dialog.setCancelable(false)
        dialog.show()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // 28 is the request code passed by isStoragePermissionGranted, so only that request is
        // handled here.
        if (requestCode == 28) {
            // An empty result array, which can arrive when the request is interrupted, is treated
            // as a refusal.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                install()
            } else {
                Toast.makeText(this@MainActivity, "مجوز داده نشد", Toast.LENGTH_SHORT).show()
                updateProgress?.dismiss()
                // After a refusal the update dialog reappears, so the user is asked again.
                dialogUpdate()
            }
        }
    }

    private fun isStoragePermissionGranted(): Boolean {
        // Before API 23 storage permission is granted at install time, so true is returned without
        // asking.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                // Returns false at once; the answer arrives asynchronously in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 28)
                false
            }
        } else {
            true
        }
    }

    /**
     * Queues the package download into the public Downloads folder and registers a receiver that
     * opens the installer when the download ends.
     */
    private fun install() {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/"
        val dirtopathname = downloads + "Store App.apk"
        val destination = Uri.parse("file://$dirtopathname")
        val file = File(dirtopathname)
        // Removes an earlier copy so the download is written to the exact path the completion
        // receiver later opens.
        if (file.exists())
            file.delete()
        // get download service and enqueue file
        val request = DownloadManager.Request(Uri.parse("https://store.example/download"))
        // Downloads are allowed over both Wi-Fi and mobile data.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
        request.setTitle(G.context.getString(R.string.app_name))
        request.setDescription("Update Store App")
        request.setDestinationUri(destination)
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)
        val completeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val install = Intent(Intent.ACTION_VIEW)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val contentUri = FileProvider.getUriForFile(G.context, "com.priremex.palgb.fileW", file)
                    install.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION //Granting Intent for reading Uri
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive")
                } else {
                    install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    install.setDataAndType(destination, "application/vnd.android.package-archive")
                }
                startActivity(install)
                // The receiver unregisters itself and the activity finishes, leaving the installer
                // in front.
                unregisterReceiver(this)
                finish()
            }
        }
        val errorReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                Toast.makeText(context, "در حال دانلود لطفا صبر کنید", Toast.LENGTH_SHORT).show()
            }
        }
        registerReceiver(completeReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        // Fires when the user taps the download notification and shows a toast.
        registerReceiver(errorReceiver, IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED))
    }

    companion object {
        var details: Boolean = false
        var provincesMap: Map<String, String> = LinkedHashMap()
    }

}
