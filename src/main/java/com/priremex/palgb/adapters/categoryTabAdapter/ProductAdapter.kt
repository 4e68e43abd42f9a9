/*
 * Shows a list of products as cards and lets the user like a product or add it to a cart kept on
 * the device. Each bind fills in the name, price, discount strike-through, image and like icon,
 * and wires up three click paths. Tapping the card opens the product page. The like icon posts or
 * deletes a wishlist entry and flips a stored flag. The buy button opens a bottom sheet that loads
 * the product's stock and size list; confirming builds or extends a cart stored as JSON under
 * "Cart". The chosen product, size, price and code live in adapter fields that are shared across
 * these steps, so getdata has to finish before cart() can run.
 */
package com.priremex.palgb.adapters.categoryTabAdapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.activitys.LoginActivity
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.adapters.SizesAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.dialogs.AddressDialog
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.models.AllProducts
import com.priremex.palgb.models.CartReques
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor casts ctx to CardFragment.CardInterface, so the adapter can only be created from
 * a context that implements it; any other context throws ClassCastException here.
 */
class ProductAdapter(val data: List<AllProducts>, private val ctx: Context) : RecyclerView.Adapter<ProductAdapter.ViewHolder>() {
    private var cardInterface: CardFragment.CardInterface = ctx as CardFragment.CardInterface
    /**
     * Working list of order items for the cart being written. The add button clears it, and
     * addToCartList refills it from the stored cart before appending.
     */
    private var listOrder: MutableList<CartReques.OrderItem> = ArrayList()
    /**
     * Assigned only inside the buy and like click handlers, so cart() and its helpers rely on a
     * buy click having run first.
     */
    lateinit var editor: SharedPreferences.Editor
    /**
     * First assigned in onBindViewHolder, so it is set before any click handler or wishlistPost
     * reads it.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Size labels for the open bottom sheet, handed to SizesAdapter. The buy click clears it so
     * that it holds only one product's sizes.
     */
    private var sizes: MutableList<CharSequence> = ArrayList<CharSequence>()
    private var gson: Gson? = null

    private var mainObject: CartReques? = null
    private var listAddress: MutableList<CartReques.Addres> = ArrayList()
    private var cartDialog: AddressDialog? = null
    /**
     * Maps a size label to its price string. getdata fills it and size selection looks prices up
     * in it.
     */
    private var sizeAndPrice: MutableMap<String, String> = LinkedHashMap()
    private var iID: String? = null
    private var sSIZE: String? = null
    /**
     * Becomes true only after the user picks a size in the sheet; the cart path refuses to add an
     * item while it is false.
     */
    private var sSIZEDETECT = false
    private var pPRICE: String? = null
    private var linkImg: String? = null
    private var subjectName: String? = null
    private var cCODE: String? = null
    /**
     * Indices of stock entries whose count is "0", stored as strings for both key and value and
     * passed to SizesAdapter.
     */
    private var posZero: MutableMap<String, String> = LinkedHashMap()
    /**
     * Assigned in the init block, which runs after these property initializers.
     */
    private val apiInterface: APIInterface

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val v = holder.itemView
        v.setOnClickListener {
            // The click lambda captures position at bind time and passes the product id as a
            // string extra.
            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].id.toString()))
        }


        v.findViewById<TextView>(R.id.name).text = data[position].name + ""

        // A price text containing "null" shows "..." instead of being formatted.
        if (!data[position].price.contains("null")) {
            val price = G.getDecimalFormattedString(data[position].price)
            // A formatted price longer than one character counts as in stock. A single-character
            // result, such as "0", is shown as unavailable in dark red.
            if (price.length > 1) {
                v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
                v.findViewById<TextView>(R.id.price).text = "$price تومان "
            } else {
                v.findViewById<TextView>(R.id.price).text = " ناموجود "
                v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#990000"))
            }
        } else {
            v.findViewById<TextView>(R.id.price).text = "..."
        }
        // The strike-through flag is set or cleared on every bind because recycled views keep the
        // paint flags from the last product they showed.
        try {
            val discount = G.getDecimalFormattedString(data[position].discountPrice.toString())
            if (discount.length > 1) {
                v.findViewById<TextView>(R.id.off).text = "$discount تومان "
                v.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
                v.findViewById<TextView>(R.id.price).paintFlags = v.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                v.findViewById<TextView>(R.id.off).text = ""
                v.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                v.findViewById<TextView>(R.id.price).paintFlags = v.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } catch (exception: NullPointerException) {
            v.findViewById<TextView>(R.id.off).text = ""
            v.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
            v.findViewById<TextView>(R.id.price).paintFlags = v.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        // Backslashes in the stored picture path are turned into slashes so the path can be used
        // in the image URL.
        val link = data[position].mainPicture.replace("\\", "/")
        Picasso.get().load("http://store.example/panel/$link").resize(500, 500).into(v.findViewById<ImageView>(R.id.img))


        v.findViewById<TextView>(R.id.buy).setOnClickListener { _ ->
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // The dialog's callback adds the item through cart(). With no "Cart" stored yet, that
            // goes to prepareJson, which reads the address fields from this dialog.
            cartDialog = AddressDialog(ctx) { cart(); Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show() }
            val bottomSheetDialog = BottomSheetDialog(ctx)
            val inflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val sheetView = inflater.inflate(R.layout.activity_main2, null)
            bottomSheetDialog.setContentView(sheetView)
            // The spinner shows, and the title and add button stay hidden, until getdata's
            // response fills the sheet.
            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
            sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
            bottomSheetDialog.show()
            sizes.clear()
            // The last argument 1 puts the sheet in cart mode.
            getdata(data[position].id.toString(), sheetView, bottomSheetDialog, link, data[position].name, 1)


        }
        val productId = data[position].id.toString()
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        // The icon is set on every bind from the per-product flag "like<id>", since views are
        // recycled.
        if (preferences.getBoolean("like$productId", false)) {
            v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        } else {
            v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
        }
        v.findViewById<ImageView>(R.id.like).setOnClickListener { _ ->

            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // Liking needs a stored api_token; the sentinel default means the user is not logged
            // in.
            if (preferences.getString("api_token", "no api_token") != "no api_token") {
                // wishlistPost and wishlistDelete read iID and sSIZE from fields, so both are set
                // before either call. The wishlist always sends this fixed size.
                sSIZE = "40"
                iID = data[position].id.toString()
                if (preferences.getBoolean("like$iID", false)) {
                    wishlistDelete()
                    Toast.makeText(ctx, "از علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show()
                    v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
                    // The local flag and icon change right away and do not wait for the server's
                    // answer.
                    editor.putBoolean("like$iID", false)
                    editor.apply()

                } else {
                    wishlistPost()

                    Toast.makeText(ctx, "به علاقمندی ها اضافه شد", Toast.LENGTH_SHORT).show()
                    v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
                    editor.putBoolean("like$iID", true)
                    editor.apply()
                }
            } else {
                G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
            }
        }

    }

    private fun wishlistDelete() {
        // The token comes from G.preferences, which onCreateViewHolder assigns.
        val requestQueue = Volley.newRequestQueue(G.context)
        // Request a string response from the provided URL.
        val stringRequest: StringRequest = object : StringRequest(Request.Method.DELETE, "https://www.store.example/panel/api/wihlist/$iID", Response.Listener<String> {
            // Only the response text is checked. "Deleted successfully" is silent, "not found"
            // gets its own toast, anything else gets a generic error toast, and network errors are
            // ignored.
            if (!it.toString().contains("Deleted successfully")) {
                if (it.toString().contains("not found")) {
                    G.toast("آیدی یافت نشد")
                } else G.toast("مشکلی رخ داده است")
            }
        }, Response.ErrorListener {
        }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Bearer " + G.preferences.getString("api_token", "no api_token").toString()
                return headers
            }
        }// Add the request to the RequestQueue.
        requestQueue.add(stringRequest)
    }

    /**
     * The parameter i selects the mode: 1 adds to the cart and 2 adds to the wishlist. Any value
     * other than 1 takes the wishlist path on click.
     */
    fun getdata(id: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, i: Int) {
        iID = id
        gson = Gson()
        linkImg = link
        subjectName = name
        // Zero-stock indices from the previous product are dropped before the new response adds
        // its own.
        posZero.clear()
        // a size has to be chosen again for every product
        sSIZEDETECT = false
        val requestQueue = Volley.newRequestQueue(ctx)
        // Request a string response from the provided URL.
        val stringRequest = StringRequest(Request.Method.GET, "http://store.example/panel/api/products/$iID", Response.Listener<String> {

            try {
                val jsonObject = JSONObject(it)
                val jsonArray = jsonObject.getJSONArray("Stock")
                val info: JSONObject = jsonObject.getJSONObject("info")
                cCODE = info.getString("code")
                // Inside this loop i is the stock index and shadows the mode parameter; outside
                // the loop i is the mode again.
                for (i in 0 until jsonArray.length()) {
                    val mJsonObject = jsonArray.getJSONObject(i)
                    sizes.add(mJsonObject.getString("size"))
                    if (mJsonObject.getString("count") == "0") {

                        posZero[i.toString()] = i.toString()
                    }
                    // sSIZE is overwritten on each entry, so after the loop it holds the last
                    // size. For sizes 38, 40 and 42 with counts 2, 0 and 5, sizes becomes [38, 40,
                    // 42], posZero becomes {"1":"1"}, and sSIZE is "42" with its price as the
                    // default.
                    sSIZE = mJsonObject.getString("size")
                    sizeAndPrice[mJsonObject.getString("size")] = mJsonObject.getString("price")
                }
                pPRICE = sizeAndPrice[sSIZE.toString()]

                sheetView.findViewById<RecyclerView>(R.id.recycler).run {
                    setOnClickListener {
                        sSIZEDETECT = true
                    }
                    this.layoutManager = GridLayoutManager(ctx, 5)
                    // Picking a size replaces the default size and price and enables adding to the
                    // cart.
                    adapter = SizesAdapter(ctx, sizes, posZero) {
                        sSIZE = it.toString()
                        sSIZEDETECT = true
                        pPRICE = sizeAndPrice[sSIZE.toString()]
                    }
                }
                sheetView.findViewById<View>(R.id.f).visibility = View.GONE
                // An empty Stock array closes the sheet with an out-of-stock toast instead of
                // showing the add button.
                if (sizes.size >= 1) {
                    sheetView.findViewById<Button>(R.id.add).visibility = View.VISIBLE
                    sheetView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                } else {
                    bottomSheetDialog.dismiss()
                    G.toast("محصول موجود نمیباشد")
                }

                sheetView.requestLayout()
                if (i == 1) {

                    sheetView.findViewById<Button>(R.id.add).text = "افزودن به سبد خرید"
                }
                if (i == 2) {
                    sheetView.findViewById<Button>(R.id.add).text = "افزودن به علاقمندی ها"
                }

                sheetView.findViewById<Button>(R.id.add).setOnClickListener { _ ->
                    if (i == 1) {
                        // listOrder is cleared first so that addToCartList rebuilds it only from
                        // the stored cart plus the new item.
                        listOrder.clear()
                        if (preferences.getString("api_token", "no api_token") != "no api_token") {
                            if (sSIZEDETECT) {
                                // If a cart is already stored, the item is appended right away.
                                // Otherwise the address dialog opens, and its callback makes the
                                // first cart.
                                if (preferences.getString("Cart", "no Cart") != "no Cart") {
                                    cart()
                                    Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show()
                                    bottomSheetDialog.dismiss()

                                } else {
                                    cartDialog!!.showIt()
                                }
                            } else {
                                Toast.makeText(ctx, "سایز خود را انتخاب کنید", Toast.LENGTH_SHORT).show()

                            }
                        } else {
                            ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                        }
                    } else {
                        // The wishlist branch does not check the login token or whether a size was
                        // picked; it sends the current iID and sSIZE.
                        wishlistPost()
                        G.toast("به علاقمندی ها اضافه شد")
                        bottomSheetDialog.dismiss()
                    }
                }


            } catch (e: JSONException) {

                // Malformed JSON is only printed, and the sheet keeps showing its spinner.
                e.printStackTrace()
            }
        }, Response.ErrorListener {
        })

        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest)
    }

    /**
     * The `+ ""` turns a null iID or sSIZE into the text "null" in the form field.
     */
    fun wishlistPost() {
        val requestBody: RequestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("product_id", iID + "")
                .addFormDataPart("size", sSIZE + "")
                .build()

        // The request runs on the io scheduler and reports on the main thread; a successful result
        // is ignored and errors are only printed.
        apiInterface.wish_post("Bearer " + preferences.getString("api_token", "no token"), requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { it.printStackTrace() })

    }

    /**
     * Appends one item to the stored cart. It parses "Cart", copies its items into listOrder, adds
     * the new item with quantity 1, writes the JSON back, and then bumps G.cardCount and reports
     * the new count to the host.
     */
    private fun addToCartList(): CartReques {

        val cartReques: CartReques?
        val s = preferences.getString("Cart", "no Cart")
        cartReques = gson?.fromJson(s, CartReques::class.java)
        this.listOrder.addAll(cartReques!!.orderItems)
        // toInt() throws if the price string is not a plain integer.
        val orderItem = CartReques.OrderItem(iID!!.toInt(), sSIZE!! + "", 1, pPRICE!!.toInt(), linkImg + "", subjectName + "")
        listOrder.add(orderItem)
        // The cast holds because listOrder is always created as an ArrayList.
        cartReques.orderItems = listOrder as ArrayList<CartReques.OrderItem>
        editor.putString("Cart", gson!!.toJson(cartReques))
        editor.apply()
        mainObject = cartReques
        G.cardCount = G.cardCount + 1
        cardInterface.calc(G.cardCount)
        return cartReques
    }

    /**
     * Builds the first cart when none is stored. The single order item, one address from the
     * dialog (city id defaults to "0") and a summary text made from stored profile fields and
     * dialog fields are saved as the new "Cart" JSON.
     */
    private fun prepareJson(): CartReques {
        val orderItem = CartReques.OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!)
        listOrder.add(orderItem)
        // cartDialog is set only by the buy click, so this path needs that click to have happened.
        val address = cartDialog!!.mAddress.toString()
        listAddress.clear()
        listAddress.add(CartReques.Addres(null, address, preferences.getString("cityId", "0"), cartDialog!!.mPostalCode.toString(), preferences.getString("city", "")))
        val cartReques = CartReques(
                cCODE!!,
                cartDialog!!.postType.toString(),
                "  نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " + preferences.getString("lastname", "no_lastname") +
                        " کد ملی : " +
                        " شماره تلفن : " +
                        " شماره موبایل : " + preferences.getString("phone", "موبایل موجود نیست") + " شهر : " + cartDialog!!.mCity +
                        " آدرس : " + cartDialog!!.mAddress.toString() + " کد پستی : " + cartDialog!!.mPostalCode +
                        " توضیحات : " + cartDialog!!.mDescription.toString(), listOrder as ArrayList<CartReques.OrderItem>, listAddress, "", "mobile")
        editor.putString("Cart", gson!!.toJson(cartReques))
        editor.apply()
        G.cardCount = G.cardCount + 1
        cardInterface.calc(G.cardCount)
        return cartReques

    }

    /**
     * The presence of a stored "Cart" string decides whether to extend it or create it.
     */
    fun cart(): CartReques {

        return if (preferences.getString("Cart", "no Cart") != "no Cart") {
            addToCartList()
        } else {
            prepareJson()
        }


    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_new_products, parent, false)
        // Also sets the shared G.preferences that wishlistDelete reads for its token.
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        /**
         * Runs once per adapter, so all wishlist posts share one API client.
         */
        apiInterface = APIInterface.Factory.create()

    }


}
