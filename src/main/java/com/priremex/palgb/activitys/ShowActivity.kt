/*
 * Shows one product's details, lets the user pick a size, toggles the product on a server-side
 * wishlist, and adds it to a cart kept on the device. onCreate wires the views and listeners, then
 * loads product data in one of two ways: from the barcode result in BarcodeActivity.barcodePost
 * when HomeActivity.details is true, or otherwise by a Volley GET on url plus the product id.
 * Tapping a size sets sSIZE and sizeDetect and shows that size's price from the sizeAndPrice and
 * takhfifa maps. The cart is stored as CartReques JSON under "Cart" in the "data" preferences. If
 * a cart already exists, the new item is appended; if not, AddressDialog first collects delivery
 * details and prepareJson builds a new cart.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import at.blogc.android.views.ExpandableTextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.adapters.SizesAdapter
import com.priremex.palgb.app.AppBarStateChangeListener
import com.priremex.palgb.app.CustomPager
import com.priremex.palgb.app.G
import com.priremex.palgb.dialogs.AddressDialog
import com.priremex.palgb.models.CartReques

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_show.*

import me.relex.circleindicator.CircleIndicator

import okhttp3.MultipartBody

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class ShowActivity : AppCompatActivity() {

    /**
     * getData appends productId directly to this base, so the trailing slash must stay.
     */
    internal var url = "https://store.example/panel/api/products/"
    /**
     * Filled from the "iID" extra in onCreate, while getData reads the separate "id" extra into
     * productId.
     */
    var id: String? = null
    var preferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    lateinit var state: String
    var address: String? = null
    var gson: Gson? = null
    var DescriptionTXT = ""
    /**
     * Size labels for the grid. SizesAdapter receives this same list, so it must be filled before
     * setupRvSizes runs.
     */
    var sizes: MutableList<CharSequence> = ArrayList()

    lateinit var productId : String
    /**
     * Set to true once a size is tapped. The add_to_cart listener refuses to continue until then.
     */
    private var sizeDetect = false
    private val apiInterface = APIInterface.Factory.create()
    /**
     * Used for the wishlist calls, the "like<id>" preference key, and order items, where it is
     * parsed with toInt.
     */
    var iID = ""
    var pictures: String? = null
    var sSIZE: String? = null
    /**
     * Price of the chosen size as text. setupRvSizes overwrites it with the discounted price when
     * one exists, and order items store price!!.toInt().
     */
    var price: String? = null
    /**
     * Order items for the CartReques written to preferences. As a field, it keeps earlier
     * additions for the life of this activity.
     */
    private val listOrder : ArrayList<CartReques.OrderItem> = ArrayList()
    private val listAddress : ArrayList<CartReques.Addres> = ArrayList()
    /**
     * Keyed by size label, with the list price as the value. It is read in setupRvSizes.
     */
    var sizeAndPrice : MutableMap<String , String > = mutableMapOf()
    /**
     * Keyed by size label. The value "0" means no discount; any other value is the discounted
     * price.
     */
    var takhfifa : MutableMap<String , String > = mutableMapOf()
    var posZero : MutableMap<String , String > = mutableMapOf()
    /**
     * Product name used as the collapsed toolbar title and stored in order items.
     */
    var subject: String=""
    private var cartDialog : AddressDialog? = null
    private var mainObject : CartReques? = null
    private var mActionBarBackgroundDrawable: Drawable? = null
    /**
     * True when getWishList found this product on the server wishlist. The fab listener then skips
     * posting it again.
     */
    private var wishFlag=false
    private var liked = false



    /**
     * Order items take element 0 as their picture, so it needs at least one entry before adding to
     * the cart.
     */
    val imagesArray:ArrayList<String> =ArrayList()





//Put The Data In TextViews

    var txtDescription : ExpandableTextView?=null
    var txtName : TextView?=null
    var txtSex : TextView?=null
    var cCode : TextView?=null
    var txtColor : TextView?=null
    var txtPrice : TextView?=null
    var txtDiscountPrice : TextView?=null
    var txtState : TextView?=null
    var indicator : CircleIndicator?=null

    /**
     * Wraps the base context so Calligraphy can apply its fonts to inflated views.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show)
//Toolbar
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        //Preferences
        preferences = getSharedPreferences("data", MODE_PRIVATE)
        // One shared Editor for every write. Like flags use commit (synchronous), while cart
        // writes use apply.
        editor = preferences!!.edit()



//Detail is hidden by default

        detail.visibility= View.GONE
        // Hidden until product data arrives; getData hides these again before its request.
        add_to_cart.visibility= View.GONE
        fab.visibility= View.GONE

//Current activity and context
        G.Activity = this
        // Registers this activity as the current one in G. onResume repeats this so returning here
        // restores it.
        G.context = this
        val context = this

//Activate BackToolbarButton
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

//CollapsingToolbarLayout
        val collapsing = findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout)
        collapsing.setCollapsedTitleTypeface(Typeface.SERIF)
        collapsing.setExpandedTitleTypeface(Typeface.SERIF)
        // A transparent expanded title means the name appears only once the bar collapses.
        collapsing.setExpandedTitleColor(resources.getColor(R.color.transparent))



//Set Default Icon Color when AppBar is expanded

        val navigationIcon = toolbar.navigationIcon
        // The navigation icon exists because home-as-up was enabled above, so that call must come
        // first. The listener below swaps this tint for textColor on collapse.
        navigationIcon!!.setColorFilter(resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP)
        toolbar.findViewById<ImageView>(R.id.btnInfo).setColorFilter(resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP)


//AppBar State
        val mAppBarLayout = findViewById<AppBarLayout>(R.id.app_bar)
        mAppBarLayout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout, state: State) {
                when (state) {
                    AppBarStateChangeListener.State.COLLAPSED -> {
                        // The title is set only on collapse, using whatever subject holds at that
                        // moment.
                        supportActionBar!!.title = "" + subject
                        collapsing.title = subject
                        toolbar.navigationIcon!!.setColorFilter(resources.getColor(R.color.textColor), android.graphics.PorterDuff.Mode.SRC_ATOP)
                        toolbar.findViewById<ImageView>(R.id.btnInfo).setColorFilter(resources.getColor(R.color.textColor), android.graphics.PorterDuff.Mode.SRC_ATOP)
                    }
                    AppBarStateChangeListener.State.EXPANDED -> {
                        toolbar.navigationIcon!!.setColorFilter(resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP)
                        toolbar.findViewById<ImageView>(R.id.btnInfo).setColorFilter(resources.getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_ATOP)

                    }
                    else -> {
                    }
                }
            }
        })



//About Us Info On toolbar Button
        toolbar.findViewById<ImageView>(R.id.btnInfo).setOnClickListener { startActivity(Intent(this@ShowActivity, AboutActivity::class.java)) }

//Intent
        val bundle = intent.extras
        if (bundle != null) {
            id = bundle.getString("iID")
        }

//Wishlist
        fab.setOnClickListener {
            // The default "no api_token" marks a logged-out user, who is sent to LoginActivity
            // instead.
            if (preferences!!.getString("api_token", "no api_token") != "no api_token") {
                // Unliking deletes the entry on the server, clears both flags and persists false
                // under "like<iID>".
                if (liked) {
                    G.toast("از علاقمندی ها حذف شد")
                    fab.setImageResource(R.drawable.ic_like)
                    wishDelete()
                    liked = false
                    wishFlag = false
                    editor!!.putBoolean("like$iID", false)
                    editor!!.commit()
                } else {
                    liked = true
                    // Posts only when the product is not already known to be on the server
                    // wishlist. The toast and icon update either way.
                    if (!wishFlag) {
                        wishlistPost()
                        editor!!.putBoolean("like$iID", true)
                        editor!!.commit()
                    }
                    G.toast("به علاقمندی ها اضافه شد")
                    fab.setImageResource(R.drawable.ic_liked)
                }
            } else startActivity(Intent(this, LoginActivity::class.java))
        }
        //Transparent ActionBar background
        mActionBarBackgroundDrawable = ColorDrawable(resources.getColor(R.color.colorPrimary))
        // Alpha 0 makes the action bar fully transparent over the header.
        mActionBarBackgroundDrawable!!.alpha = 0
        supportActionBar!!.setBackgroundDrawable(mActionBarBackgroundDrawable)
        // Below API 17 this callback is attached, so each invalidation re-sets the drawable as the
        // action bar background.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mActionBarBackgroundDrawable!!.callback = mDrawableCallback
        }


//Image progress bar
        progressBar = findViewById<ProgressBar>(R.id.pbimg)

//ViewPager
        mViewPager = findViewById<CustomPager>(R.id.qwe)
//       Indicator Init
        indicator = findViewById<CircleIndicator>(R.id.indicator)

        // Must run before any code that dereferences the text view fields with !!, such as
        // setupRvSizes.
        fVal()


        // The dialog is shown only when no cart is stored, so cart() here normally goes through
        // prepareJson using the dialog's fields.
        cartDialog = AddressDialog (context){
            cart()
            G.toast("محصول به سبد خرید اضافه شد")
            finish()
        }

        gson = Gson()



//Load from barcode data when HomeActivity.details is true, otherwise from the server
        if (HomeActivity.details) {
            // The barcode path only fills the size list from the stock entries. It makes no
            // product request and no wishlist check.
            getDataFromIntent()
        } else if (!HomeActivity.details) {
            getData()
        }

        add_to_cart.setOnClickListener {
            // Checks run in order: logged in, size chosen, then either append to the existing cart
            // or collect delivery details first.
            if (preferences!!.getString("api_token", "no api_token") != "no api_token") {
                if (sizeDetect) {
                    if (preferences!!.getString("Cart", "no Cart") != "no Cart") {
                        cart()
                        G.toast("محصول به سبد خرید اضافه شد")
                        finish()
                    } else {
                        cartDialog!!.showIt()
                    }
                } else Toast.makeText(this, "سایز خود را انتخاب کنید", Toast.LENGTH_SHORT).show()
            } else startActivity(Intent(this, LoginActivity::class.java))
        }


    }

    /**
     * Reads the JSON string list stored under "wish" and parses it with Gson, using a TypeToken
     * for ArrayList<String>.
     */
    fun getArrayList(key: String): ArrayList<String> {
        val gson = Gson()
        val json = preferences!!.getString("wish", "no wish")
        val type = object : TypeToken<java.util.ArrayList<String?>?>() {}.type
        return gson.fromJson(json, type)
    }

    private fun wishDelete() {
        // Sends the delete with the stored token as a Bearer header. Success and error handlers
        // are empty, so local like state has already changed regardless of the result.
        apiInterface.deleteCard("Bearer " + G.preferences.getString("api_token", "no api_token").toString(), iID)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                }) {

                }
    }


    /**
     * Sets the fab icon from wishFlag. getWishList calls it when it finds a match.
     */
    private fun defaultFab() {
        if (wishFlag) {
            Log.e("fab", "liked")
            findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_liked)
        } else {
            findViewById<FloatingActionButton>(R.id.fab).setImageResource(R.drawable.ic_like)
            Log.e("fab", "no like")

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId


        // The toolbar's up arrow simply finishes this activity.
        if (id == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    private fun fVal() {
        cCode = findViewById<TextView>(R.id.Code)
        txtName = findViewById<TextView>(R.id.Name)
        txtDescription = findViewById<ExpandableTextView>(R.id.Description)
        txtSex = findViewById<TextView>(R.id.Sex)
        txtColor = findViewById<TextView>(R.id.Color)
        txtDiscountPrice = findViewById<TextView>(R.id.DiscountPrice)
        txtPrice= findViewById<TextView>(R.id.Price)
        txtState= findViewById<TextView>(R.id.State)
    }

    private val mDrawableCallback = object : Drawable.Callback {
        override fun invalidateDrawable(who: Drawable) {
            actionBar!!.setBackgroundDrawable(who)
        }

        override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) {

        }

        override fun unscheduleDrawable(who: Drawable, what: Runnable) {

        }
    }

    override fun onBackPressed() {

        // When opened from the barcode flow, back starts BarcodeActivity; otherwise it uses
        // default back handling.
        if (HomeActivity.details) {
            startActivity(Intent(this, BarcodeActivity::class.java ))
        } else {
            super.onBackPressed()
        }

    }

    private fun getDataFromIntent() {
        sizes.add("")
        sizes.clear()
        // Adds one size label per stock entry, in stock order.
        for (i in 0 until BarcodeActivity.barcodePost!!.stock.size) {
            sizes.add(BarcodeActivity.barcodePost!!.stock[i].size)
        }
        setupRvSizes()

    }

    internal fun setupRvSizes() {
        val context = this
        // Four size cells per row.
        rvsize.layoutManager = GridLayoutManager(context, 4)
        // The lambda receives the tapped size label.
        rvsize.adapter = SizesAdapter(context, sizes,posZero) {
            sSIZE = it
            DetailsSize.text = sSIZE
            txtprice.visibility=View.VISIBLE
            txtSize.visibility=View.VISIBLE
            txtPrice!!.visibility=View.VISIBLE
            DetailsSize.visibility=View.VISIBLE

            sizeDetect = true



            // Example: with sizeAndPrice["42"]="250000" and takhfifa["42"]="0", this branch shows
            // 250000 formatted with " تومان " and hides the discount views. A size missing from
            // takhfifa yields null, which is not "0", so it takes the discount branch.
            if (takhfifa["${sSIZE}"]=="0"){
                price = sizeAndPrice["${sSIZE}"]
                txtPrice!!.text = G.getDecimalFormattedString(price) + " تومان "
                if (txtPrice!!.paintFlags != Paint.STRIKE_THRU_TEXT_FLAG) {
                    txtPrice!!.paintFlags = txtPrice!!.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }

                txtDiscountPrice!!.visibility=View.GONE
                txtdisprice!!.visibility =View.GONE
            }else{
                txtDiscountPrice!!.visibility=View.VISIBLE
                txtdisprice!!.visibility=View.VISIBLE
                // Bitwise or adds strike-through while keeping the other paint flags.
                txtPrice!!.paintFlags = txtPrice!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                price = sizeAndPrice["${sSIZE}"]
                txtPrice!!.text = G.getDecimalFormattedString(price) + " "

                // Example: with takhfifa["42"]="200000", the struck list price stays visible and
                // price ends as "200000", which is the value the cart stores.
                price = takhfifa["${sSIZE}"]
                txtDiscountPrice!!.text = G.getDecimalFormattedString(price) + " تومان "}

        }
    }



    override fun onResume() {
        super.onResume()
        G.Activity = this
    }

    fun getData() {
        f.visibility = View.VISIBLE
        detail.visibility = View.GONE
        add_to_cart.visibility = View.GONE
        val queue = Volley.newRequestQueue(this@ShowActivity)
        // A missing "id" extra becomes the text "null" through toString.
        productId = intent.getStringExtra("id").toString()
       // The wishlist check compares against productId, so it must follow the assignment above. It
       // runs alongside the product request.
       getWishList()

        // Success is handled by getDataRequestListener. Failure hides the loading view f and shows
        // a toast.
        val stringRequest = StringRequest(Request.Method.GET, url + productId, getDataRequestListener(this),
                Response.ErrorListener {
                    f.visibility = View.GONE
                    G.toast("مشکل در دریافت اطلاعات")
                })

        // Caching is disabled, so each open fetches the product afresh.
        stringRequest.setShouldCache(false)
        queue.add(stringRequest)
    }




    /**
     * Decodes the stored cart, copies its items into listOrder, appends this size with quantity 1,
     * and writes the result back. For example, a stored cart with 2 items becomes 3 when listOrder
     * starts empty.
     */
    private fun addToCartList(): CartReques {
        val s = preferences!!.getString("Cart", "no Cart")
        val reques = gson?.fromJson(s, CartReques::class.java)
        listOrder.addAll(reques!!.orderItems)
        listOrder.add(CartReques.OrderItem(iID.toInt(), sSIZE!!, 1, price!!.toInt(), imagesArray[0]+"", subject+""))
        reques.orderItems = listOrder
        editor!!.putString("Cart",gson!!.toJson(reques))
        editor!!.apply()
        mainObject =reques

        return reques
    }

    /**
     * Builds a new cart with one item and one address taken from the dialog and the stored cityId
     * and city. It adds a readable summary string of name, phone, city, address, postal code and
     * description, then stores the cart under "Cart".
     */
    private fun prepareJson():CartReques {
        listOrder.add(CartReques.OrderItem(iID.toInt(), sSIZE!!,1, price!!.toInt(), imagesArray[0]+"", subject+""))
        listAddress.add(CartReques.Addres(null,"${cartDialog!!.mAddress}",preferences!!.getString( "cityId","0"), "${cartDialog!!.mPostalCode}",
                preferences!!.getString( "city","")))
        val reques = CartReques(cCode!!.text.toString(),"${cartDialog!!.postType}", "  نام و نام خانوادگی :${preferences!!.getString("name", "no_name")} ${preferences!!.getString("lastname", "no_lastname")} کد ملی :  شماره تلفن :  شماره موبایل : ${preferences!!.getString("phone", "موبایل موجود نیست")} شهر : ${cartDialog!!.mCity} آدرس : ${"${cartDialog!!.mAddress}"} کد پستی : ${cartDialog!!.mPostalCode} توضیحات : ${"${cartDialog!!.mDescription}"}", listOrder, listAddress, "", "mobile")
        editor!!.putString("Cart",gson!!.toJson(reques))
        editor!!.apply()
        Log.e("dialog",preferences!!.getString("Cart","nocart"))
        return  reques
    }

    /**
     * The stored "Cart" key decides between appending and creating; the default "no Cart" means
     * none exists.
     */
    fun cart():CartReques{
        return if (preferences!!.getString("Cart", "no Cart") != "no Cart") addToCartList() else prepareJson()
    }


    /**
     * cart() is evaluated here, so it also writes to the stored cart before the request is sent.
     * Results are ignored.
     */
    private fun sendCart() {
        apiInterface.sendCart("Bearer "+preferences!!.getString("api_token","no token"), cart())
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({

                }) {

                }
    }

    /**
     * Multipart form with product_id and size. A null sSIZE is written as the text "null" by the
     * string template.
     */
    private fun wishlistPost() {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("product_id","$iID")
                .addFormDataPart("size","$sSIZE")


        val body = builder.build()
        apiInterface.wish_post("Bearer " + preferences!!.getString("api_token", "no token"), body).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({

                }) {

                }

    }

    private fun getWishList() {
        apiInterface.getWishlist("Bearer " + preferences!!.getString("api_token", "no api_token"))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe({
                    // Every entry whose product_id matches marks the product liked, persists
                    // "like<productId>" and refreshes the fab icon.
                    for (i in 0 until it.size) {
                        if (it[i].product_id == productId) {
                            wishFlag = true
                            liked = true
                            editor!!.putBoolean("like$productId", true)
                            editor!!.commit()
                            defaultFab()
                            Log.e("iidd", "$productId                    ${preferences!!.getBoolean("like$productId", true)}")
                        }

                    }
                }
                ) {
                    // On error the product is treated as not on the wishlist.
                    wishFlag = false
                    Log.e("wishss", "error" + it.message)
                    it.printStackTrace()
                }

    }

    /**
     * These live in the companion object, so they are shared across instances. progressBar is
     * lateinit and is set in onCreate.
     */
    companion object {
        lateinit var progressBar: ProgressBar
        var mViewPager: CustomPager? = null
    }
}
