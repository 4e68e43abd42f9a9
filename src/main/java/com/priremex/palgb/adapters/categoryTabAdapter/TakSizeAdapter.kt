/*
 * Lists products as cards showing name, price, optional discount, image, a buy button and a like
 * toggle, and drives the add-to-cart and wishlist flows from them. The buy button opens a bottom
 * sheet, and getdata fetches the product's stock with a Volley GET and fills a size grid whose
 * callback sets the chosen size and price. Adding to the cart either appends to the cart JSON
 * stored under "Cart" in SharedPreferences or, when none exists, shows an address dialog whose
 * confirmation builds a fresh order. Mutable fields such as iID, sSIZE, pPRICE, cCODE, linkImg and
 * subjectName carry the current product from getdata and the size callback to the cart and
 * wishlist methods, so those methods depend on getdata's response or the like click having set
 * them first.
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
import android.widget.TextView
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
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
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.CartReques.Addres
import com.priremex.palgb.models.CartReques.OrderItem
import com.priremex.palgb.models.NewProducts
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * ctx must implement CardFragment.CardInterface, because init casts it and a mismatch throws
 * ClassCastException when the adapter is built; data is read by position for every binding and
 * click.
 */
class TakSizeAdapter(val data: List<NewProducts>, private val ctx: Context) : RecyclerView.Adapter<TakSizeAdapter.ViewHolder>() {
    /**
     * Id of the product currently being acted on, set by getdata and by the like click and read by
     * the wishlist and cart methods.
     */
    private var iID: String? = null
    private var gson: Gson? = null
    /**
     * Value of "code" from the "info" object of the last getdata response; prepareJson passes it
     * as the first CartReques argument and fails with a null check if no response has arrived.
     */
    private var cCODE: String? = null
    private var linkImg: String? = null
    /**
     * Assigned in onBindViewHolder, which always runs before any click handler of that row can
     * fire, so handlers may read it.
     */
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    private var mainObject: CartReques? = null
    private var cartDialog: AddressDialog? = null
    /**
     * Shared with SizesAdapter; the buy click clears it and getdata appends the fetched sizes.
     */
    private var sizes: MutableList<CharSequence> = ArrayList()
    private var sSIZE: String? = null
    // positions of sizes that are out of stock
    private var posZero: MutableMap<String, String> = LinkedHashMap()
    /**
     * Price string for sSIZE taken from sizeAndPrice; it goes through toInt when an order item is
     * built, so a non-numeric price throws NumberFormatException.
     */
    private var pPRICE: String? = null
    private val apiInterface: APIInterface
    /**
     * Working list of order items; the add click in cart mode clears it before cart() fills it
     * again.
     */
    private var listOrder: MutableList<OrderItem> = ArrayList()
    private var listAddress: MutableList<Addres> = ArrayList()
    private var cardInterface: CardFragment.CardInterface? = null
    /**
     * Maps size to price; it is never cleared, so entries from earlier products remain and a
     * repeated size key is overwritten by the latest response.
     */
    private var sizeAndPrice: MutableMap<String?, String?> = LinkedHashMap()
    private var subjectName: String? = null
    /**
     * Becomes true once a size is picked and is reset by getdata; the cart-mode add button refuses
     * to proceed while it is false.
     */
    private var sSIZEDETECT = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Sets the global G.preferences to the same "data" file this adapter reads.
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name: TextView
        // The listener captures position, and tapping the card opens ShowActivity with the product
        // id as a string extra "id".
        holder.itemView.setOnClickListener { v: View? ->
            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].id.toString()))
        }
        try {
            name = holder.itemView.findViewById(R.id.name)
            name.text = "" + data[position].name
        } catch (err: NullPointerException) {
            err.stackTrace
        }
        try {
            val priceFa = G.getDecimalFormattedString(data[position].price)
            // A formatted price of one character or less is treated as no price, so the dark red
            // unavailable label is shown instead of the amount.
            if (priceFa.length > 1) {
                holder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
                holder.itemView.findViewById<TextView>(R.id.price).text = "$priceFa تومان "
            } else {
                holder.itemView.findViewById<TextView>(R.id.price).text = " ناموجود "
                holder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#990000"))
            }
        } catch (ignored: NullPointerException) {
        }

        try {
            val discountFa = G.getDecimalFormattedString(data[position].discount_price)
            // With a discount the off label shows it and the regular price is struck through;
            // otherwise the strike flag is cleared with and/inv, which recycled views need because
            // a previous binding may have set it.
            if (discountFa.length > 1) {
                holder.itemView.findViewById<TextView>(R.id.off).text = "$discountFa تومان "
                holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
                holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                holder.itemView.findViewById<TextView>(R.id.off).text = ""
                holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        } catch (ignored: NullPointerException) {
            // A failure while formatting the discount resets the row to the no-discount state.
            holder.itemView.findViewById<TextView>(R.id.off).text = ""
            holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
            holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
        var link = data[position].main_picture
        // Backslashes in the stored path become forward slashes so the path can be appended to the
        // image base URL.
        link = link.replace("\\", "/")
        Picasso.get().load("http://store.example/panel/" + link).resize(500, 500).into(holder.itemView.findViewById<ImageView>(R.id.img))
        holder.itemView.findViewById<TextView>(R.id.buy).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // A new dialog is made on each buy click; its confirm callback runs cart(), which
            // takes the prepareJson branch when no cart is stored yet.
            cartDialog = AddressDialog(ctx) {
                cart()
                G.toast("محصول به سبد خرید اضافه شد")
            }
            val mBottomSheetDialog = BottomSheetDialog(ctx)
            val sheetView = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let { it as LayoutInflater }.inflate(R.layout.activity_main2, null)
            mBottomSheetDialog.setContentView(sheetView)
            // The sheet starts with f visible and title and add hidden; getdata's response swaps
            // this once stock is known.
            sheetView.findViewById<View>(R.id.f).visibility = View.VISIBLE
            sheetView.findViewById<View>(R.id.title).visibility = View.GONE
            sheetView.findViewById<View>(R.id.add).visibility = View.GONE
            mBottomSheetDialog.show()
            // Cleared so the size grid lists only this product's sizes.
            sizes.clear()
            // Mode 1 makes the sheet's button add to the cart.
            getdata(data[position].id.toString(), sheetView, mBottomSheetDialog, link, data[position].name, 1)
        }
        val productId = data[position].id.toString()
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        // Like state is kept locally as a boolean "like<id>" in the "data" preferences.
        if (preferences.getBoolean("like$productId", false)) {
            holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
        }
        holder.itemView.findViewById<ImageView>(R.id.like).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // A missing token falls back to the sentinel default, which counts as not logged in
            // and sends the user to LoginActivity.
            if (preferences.getString("api_token", "no api_token") != "no api_token") {
                // A wishlist post from the heart icon always sends the fixed size "40".
                sSIZE = "40"
                iID = data[position].id.toString()
                // Toggles the like: the icon and the local flag change at once, without waiting
                // for the request's outcome.
                if (preferences.getBoolean("like$iID", false)) {
                    wishlistDelete()
                    Toast.makeText(ctx, "از علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show()
                    holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
                    editor.putBoolean("like$iID", false)
                    editor.apply()
                } else {
                    wishlistPost()
                    Toast.makeText(ctx, "به علاقمندی ها اضافه شد", Toast.LENGTH_SHORT).show()
                    holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
                    editor.putBoolean("like$iID", true)
                    editor.apply()
                }
            } else {
                G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
            }
        }
    }

    /**
     * i selects the mode: 1 labels the button for the cart and runs the cart flow, 2 labels it for
     * the wishlist, and any value other than 1 takes the wishlist branch on click.
     */
    fun getdata(id: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, i: Int) {
        this.iID = id
        gson = Gson()
        sSIZEDETECT = false
        this.linkImg = link
        this.subjectName = name
        posZero.clear()
        // Each call creates a new Volley request queue.
        val queue = Volley.newRequestQueue(ctx)
        val stringRequest = StringRequest(Request.Method.GET, "http://store.example/panel/api/products/" + this.iID, { response: String? ->
            try {
                var array: JSONArray? = null
                val mobResponse = JSONObject(response!!)
                // The response must hold a "Stock" array and an "info" object; a missing key
                // throws JSONException, which is only printed, leaving the sheet in its initial
                // state.
                array = mobResponse.getJSONArray("Stock")
                val json = mobResponse.getJSONObject("info")
                cCODE = json.getString("code")
                // Each stock entry adds its size, so sSIZE and pPRICE end as the last entry's
                // values. With entries (38, count 0, 100) and (40, count 3, 120), sizes becomes
                // [38, 40], posZero holds "0", sSIZE is "40" and pPRICE is "120".
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    sizes.add(obj.getString("size"))
                    if (obj.getString("count") == "0") {
                        posZero[i.toString()] = i.toString()
                    }
                    sSIZE = obj.getString("size")
                    sizeAndPrice[obj.getString("size")] = obj.getString("price")
                }
                pPRICE = sizeAndPrice[sSIZE.toString()]
                val recyclerView: RecyclerView = sheetView.findViewById(R.id.recycler)
                recyclerView.setOnClickListener { v: View? ->
                    sSIZEDETECT = true
                }
                // Sizes are laid out five per row.
                recyclerView.layoutManager = GridLayoutManager(ctx, 5)
                // Picking a size updates the size and its price and unlocks the cart-mode add
                // button.
                recyclerView.adapter = SizesAdapter(ctx, sizes, posZero) { sId: String ->
                    sSIZE = sId
                    pPRICE = sizeAndPrice[sSIZE.toString()]
                    sSIZEDETECT = true
                }
                sheetView.findViewById<View>(R.id.f).visibility = View.GONE
                // An empty stock list closes the sheet and shows a toast instead of the button.
                if (sizes.size >= 1) {
                    sheetView.findViewById<View>(R.id.add).visibility = View.VISIBLE
                    sheetView.findViewById<View>(R.id.title).visibility = View.VISIBLE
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
                sheetView.findViewById<View>(R.id.add).setOnClickListener { v: View? ->
                    if (i == 1) {
                        // Cleared so the list holds only the stored items plus the new one once
                        // cart() rebuilds it.
                        listOrder.clear()
                        if (preferences.getString("api_token", "no api_token") != "no api_token") {
                            if (sSIZEDETECT) {
                                // With a stored cart the item is appended at once; without one the
                                // address dialog collects details and its callback creates the
                                // order.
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
                            G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                            ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                        }
                    } else {
                        // The wishlist branch does not require a size to be picked and sends
                        // whatever sSIZE holds, by default the last stock size.
                        if (preferences.getString("api_token", "no api_token") != "no api_token") {
                            wishlistPost()
                            G.toast("به علاقمندی ها اضافه شد")
                            bottomSheetDialog.dismiss()
                        } else {
                            G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                            ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { error: VolleyError? -> })
        queue.add(stringRequest)
    }

    /**
     * Sends product_id and size as multipart form fields with a Bearer token; a null field is sent
     * as the text "null" because of string concatenation.
     */
    fun wishlistPost() {
        val multipartTypedOutput = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("product_id", iID + "")
                .addFormDataPart("size", sSIZE + "")
                .build()
        // The request runs on the io scheduler and results arrive on the main thread; the response
        // body is ignored and errors are only printed.
        apiInterface.wish_post("Bearer " + preferences.getString("api_token", "no token"), multipartTypedOutput)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ result: ResponseBody? -> }) { e: Throwable -> e.printStackTrace()
                }
    }

    /**
     * Sends a DELETE for iID with form content type and Bearer headers, and classifies the reply
     * by substring: success is silent, "not found" and any other text each show a toast.
     */
    private fun wishlistDelete() {
        val queue = Volley.newRequestQueue(ctx)
        val stringRequest: StringRequest = object : StringRequest(Request.Method.DELETE, "https://www.store.example/panel/api/wihlist/" + iID, Response.Listener { response: String? ->
            if (response!!.contains("Deleted successfully")) {
            } else if (response.contains("not found")) {
                G.toast("آیدی یافت نشد")
            } else {
                G.toast("مشکلی رخ داده است")
            }
        }, Response.ErrorListener { error: VolleyError? -> }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                val auth = "Bearer " + preferences.getString("api_token", "no api_token")
                params["Authorization"] = auth
                return params
            }
        }
        queue.add(stringRequest)
    }

    /**
     * Parses the stored cart into a CartReques, copies its items into listOrder, appends the new
     * item with quantity 1, and writes the result back under "Cart".
     */
    private fun addToCartList(): CartReques? {
        val jsonCart = preferences.getString("Cart", "no Cart")
        val cartReques: CartReques = gson!!.fromJson(jsonCart, CartReques::class.java)
        listOrder.addAll(cartReques.orderItems)
        // Throws if iID or pPRICE is null or non-numeric, or if sSIZE is null.
        listOrder.add(OrderItem(iID!!.toInt(), sSIZE!! + "", 1, pPRICE!!.toInt(), linkImg + "", subjectName + ""))
        // The stored object's list becomes the listOrder object itself, so later edits to
        // listOrder also change mainObject until the next clear.
        cartReques.orderItems = listOrder as ArrayList<OrderItem>
        editor.putString("Cart", gson!!.toJson(cartReques))
        editor.apply()
        mainObject = cartReques
        // Raises the global cart counter and reports the new count to the hosting activity through
        // cardInterface.
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return mainObject
    }

    /**
     * Builds the first order when no cart is stored: one item, one address, and a description
     * assembled from stored profile values and the dialog's fields; it needs cartDialog from the
     * buy click and cCODE from getdata.
     */
    private fun prepareJson(): CartReques {
        listOrder.add(OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!))
        listAddress.clear()
        // The address id is null, and the city id falls back to "0" and the city name to empty
        // when absent from preferences.
        listAddress.add(Addres(null, cartDialog!!.mAddress.toString(), preferences.getString("cityId", "0"), cartDialog!!.mPostalCode.toString(), preferences.getString("city", "")))
        val orderRequest = CartReques(cCODE!!, cartDialog!!.postType.toString(), "  نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " + preferences.getString("lastname", "no_lastname")
                + " کد ملی : " + " شماره تلفن : " + " شماره موبایل : " + preferences.getString("phone", "موبایل موجود نیست") + " شهر : " + cartDialog!!.mCity + " آدرس : " + cartDialog!!.mAddress.toString() + " کد پستی : " + cartDialog!!.mPostalCode + " توضیحات : "
                + cartDialog!!.mDescription.toString(), listOrder as ArrayList<OrderItem>, listAddress, "", "mobile")
        editor.putString("Cart", gson!!.toJson(orderRequest))
        editor.apply()
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return orderRequest
    }

    /**
     * Chooses between appending to a stored cart and creating a new one, based on whether "Cart"
     * is still the sentinel default.
     */
    fun cart(): CartReques {
        return if (preferences.getString("Cart", "no Cart") != "no Cart") {
            addToCartList()!!
        } else {
            prepareJson()
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    init {
        /**
         * Casting here makes a wrong host fail at construction rather than at the first cart
         * update.
         */
        cardInterface = ctx as CardFragment.CardInterface
        apiInterface = APIInterface.Factory.create()
    }
}
