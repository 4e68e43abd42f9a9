/*
 * Shows a list of products as cards with a name, a price, a discount price and an image, and lets
 * the user open a product, like or unlike it, or add it to the cart. The buy button opens a bottom
 * sheet, and getdata loads that product's stock sizes into it. The sheet's add button then either
 * appends to the cart JSON saved in preferences (addToCartList) or, when no cart is saved, opens
 * the address dialog, whose callback builds a new cart (prepareJson). Click handlers and getdata
 * fill shared fields (iID, sSIZE, pPRICE, cCODE, linkImg, subjectName) that the wishlist and cart
 * methods read later, so getdata must finish before any add.
 */
package com.priremex.palgb.adapters.categoryTabAdapter

import android.annotation.SuppressLint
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
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.CartReques.Addres
import com.priremex.palgb.models.CartReques.OrderItem
import com.priremex.palgb.models.ForWalkingItem
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

import org.json.JSONException
import org.json.JSONObject

/**
 * The init block casts ctx to CardFragment.CardInterface, so the adapter can only be built with a
 * context that implements it; any other context throws ClassCastException.
 */
class WalkingAdapter(val data: List<ForWalkingItem>, private val ctx: Context) :
    RecyclerView.Adapter<WalkingAdapter.ViewHolder>() {

    /**
     * Set again on every bind and every click; the wishlist and cart methods read it without
     * setting it themselves.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Stays null until getdata runs; prepareJson and addToCartList use gson to write the cart, so
     * the cart path needs getdata first.
     */
    private var gson: Gson? = null

    private var cardInterface: CardFragment.CardInterface? = null
    private val apiInterface = APIInterface.create()


    /**
     * Size labels from the product's Stock array, in server order; the same list object is handed
     * to SizesAdapter.
     */
    internal var sizes: MutableList<CharSequence> = mutableListOf()

    /**
     * Keys and values are both the stock index as a string for entries whose count is "0", e.g. an
     * empty third entry gives "2" -> "2".
     */
    internal var posZero: MutableMap<String, String> = mutableMapOf()
    private var iID: String? = null
    internal var cCODE: String? = null
    internal var pPRICE: String? = null
    internal var sSIZE: String? = null
    /**
     * Becomes true only once a size is picked (SizesAdapter callback or a click on the size list);
     * getdata resets it, and the cart add refuses to proceed while it is false.
     */
    internal var sSIZEDETECT = false
    private var linkImg: String? = null
    private var subjectName: String? = null

    /**
     * Working list of order items; the add button clears it before each cart() call, so it only
     * holds what the current save writes.
     */
    internal var listOrder: MutableList<OrderItem> = mutableListOf()
    private var listAddress: MutableList<Addres> = mutableListOf()

    /**
     * Maps a size label to its price string; it is never cleared, so a label from a later product
     * overwrites the earlier price.
     */
    internal var sizeAndPrice: MutableMap<String, String> = mutableMapOf()

    lateinit var editor: SharedPreferences.Editor

    private var mainObject: CartReques? = null
    /**
     * Recreated on each buy click; prepareJson reads the address, postal code, city, post type and
     * description from it.
     */
    internal var cartDialog: AddressDialog? = null

    /**
     * Also refreshes the shared G.preferences handle from the same "data" file the adapter uses.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): ViewHolder {
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_new_products, parent, false)
        )
    }

    init {
        cardInterface = ctx as CardFragment.CardInterface
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Opens the detail screen with the product id passed as a string extra.
        holder.itemView.setOnClickListener { ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].id.toString())) }

        val fixedPrice = G.getDecimalFormattedString(data[position].price)

        holder.itemView.findViewById<TextView>(R.id.name).text = data[position].title_running
        // The price text, with the Toman suffix, appears only when the formatted string is longer
        // than one character; otherwise the label is blanked.
        if (fixedPrice.length > 1) {
            holder.itemView.findViewById<TextView>(R.id.price).text = "$fixedPrice تومان "
        }else
            holder.itemView.findViewById<TextView>(R.id.price).text = ""

        // The strike-through flag is set with or and removed with and-inv, because recycled
        // holders keep the paint flags from their previous item.
        try {
            holder.itemView.findViewById<TextView>(R.id.off).text = G.getDecimalFormattedString(data[position].discount_price.toString()) + " تومان "
            holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))

            holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } catch (e: NullPointerException) {
            holder.itemView.findViewById<TextView>(R.id.off).text = ""
            holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
            holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        // Backslashes in the stored path become slashes before the path is appended to the panel
        // URL, e.g. "img\a.jpg" -> "img/a.jpg".
        val linkImg = data[position].img_running.replace("\\", "/")

        Picasso.get().load("http://shop.example/panel/$linkImg").resize(500, 500).into(holder.itemView.findViewById<ImageView>(R.id.img))

        //cart
        holder.itemView.findViewById<TextView>(R.id.buy).setOnClickListener {
            // The editor is created here because the cart methods reached from this sheet write
            // through it.
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()

            // The callback runs when the dialog is confirmed, which is how the first item gets
            // into a cart when none is saved yet.
            cartDialog = AddressDialog(ctx)
            { cart()
                G.toast("محصول به سبد خرید اضافه شد")
            }

            val mBottomSheetDialog = BottomSheetDialog(ctx)
            val sheetView = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                .let { it as LayoutInflater }.inflate(R.layout.activity_main2, null)
            mBottomSheetDialog.setContentView(sheetView)
            // Until getdata answers, the sheet shows only the progress bar; the title and the add
            // button stay hidden.
            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
            sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
            mBottomSheetDialog.show()

            // Clearing first keeps the previous product's sizes out of this sheet, since getdata
            // only appends.
            sizes.clear()

            // Mode 1 labels the sheet button for the cart and routes it to cart(); any other mode
            // posts to the wishlist.
            getdata(data[position].id.toString(), sheetView, mBottomSheetDialog,
                linkImg, data[position].title_running, 1)

        }

        //like
        val productId = data[position].id.toString() + ""
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)

        // Like state lives only in preferences, as a boolean under "like" plus the product id.
        if (preferences.getBoolean("like$productId", false)) {
            holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
        }


        holder.itemView.findViewById<ImageView>(R.id.like).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // A user counts as logged in when the stored token differs from the "no api_token"
            // default.
            if (preferences.getString("api_token", "no api_token") != "no api_token") {
                // The like toggle sends this fixed size value with wishlistPost.
                sSIZE = "40"
                iID = data[position].id.toString() + ""
                // The request goes out asynchronously; the icon and the stored flag flip at once,
                // without waiting for its result.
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

    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * Sends a DELETE for the current iID. A body without "Deleted successfully" produces a toast,
     * a specific one when it mentions "not found". Network errors reach an empty listener.
     */
    private fun wishlistDelete() {
        val requestQueue = Volley.newRequestQueue(ctx)

        val stringRequest = object : StringRequest(Request.Method.DELETE, "https://www.shop.example/panel/api/wihlist/" + iID,
            Response.Listener { response ->
                if (!response.toString().contains("Deleted successfully")) {
                    if (response.toString().contains("not found")) {
                        G.toast("آیدی یافت نشد")
                    } else {
                        G.toast("مشکلی رخ داده است")
                    }
                }
            }, Response.ErrorListener { error -> }) {
            // Every request carries the stored token as a Bearer header, or the default text when
            // none is saved.
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Bearer " + preferences.getString("api_token", "no api_token")
                return headers
            }

        }
        requestQueue.add(stringRequest)
    }

    /**
     * Fetches the product and fills the sheet. Besides the UI it sets iID, cCODE, linkImg,
     * subjectName, sSIZE and pPRICE, which the add button's paths read afterwards.
     */
    fun getdata(id: String, sheetView: View, mBottomSheetDialog: BottomSheetDialog, link: String, name: String, mode: Int) {
        //json details
        iID = id
        gson = Gson()
        sSIZEDETECT = false

        linkImg = link
        subjectName = name

        // Only posZero is reset here; sizes is cleared by the caller, and sizeAndPrice keeps its
        // entries.
        posZero.clear()
        val queue = Volley.newRequestQueue(ctx)
        val stringRequest = StringRequest(com.android.volley.Request.Method.GET, "http://shop.example/panel/api/products/" + iID,
            Response.Listener { response ->

                try {

                    val jsonResponse = JSONObject(response.toString())
                    // A missing "Stock" array or "info" object throws JSONException, which the
                    // catch below prints, leaving the sheet on its spinner.
                    val series = jsonResponse.getJSONArray("Stock")
                    val info = jsonResponse.getJSONObject("info")

                    cCODE = info.getString("code")

                    for (i in 0 until series.length()) {
                        val `object` = series.getJSONObject(i)
                        val id = `object`.getString("size")
                        sizes.add(id)
                        if (`object`.getString("count") == "0") {
                            posZero[i.toString() + ""] = i.toString() + ""
                        }
                        // After the loop, sSIZE holds the last entry's size, so the initial price
                        // is that entry's price. Example: stock 38 at 100 and then 40 at 120 gives
                        // sSIZE "40" and pPRICE "120".
                        sSIZE = `object`.getString("size")
                        sizeAndPrice[`object`.getString("size")] = `object`.getString("price")
                    }
                    pPRICE = sizeAndPrice[sSIZE.toString() + ""]

                    val recyclerView = sheetView.findViewById<RecyclerView>(R.id.recycler)
                    recyclerView.setOnClickListener {
                        sSIZEDETECT = true
                    }
                    recyclerView.layoutManager = GridLayoutManager(ctx, 5)
                    // Picking a size updates sSIZE, looks up its price and marks a size as chosen.
                    recyclerView.adapter = SizesAdapter(ctx, sizes, posZero) {
                        sSIZE = it
                        pPRICE = sizeAndPrice[sSIZE.toString() + ""]
                        sSIZEDETECT = true
                    }
                    sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                    // An empty Stock array dismisses the sheet and shows an out-of-stock toast
                    // instead of the add button.
                    if (sizes.size >= 1) {
                        sheetView.findViewById<Button>(R.id.add).visibility = View.VISIBLE
                        sheetView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                    } else {
                        mBottomSheetDialog.dismiss()
                        G.toast("محصول موجود نمیباشد")
                    }

                    sheetView.requestLayout()

                    if (mode == 1)
                        sheetView.findViewById<Button>(R.id.add).text = "افزودن به سبد خرید"
                    if (mode == 2)
                        sheetView.findViewById<Button>(R.id.add).text = "افزودن به علاقمندی ها"

                    sheetView.findViewById<Button>(R.id.add).setOnClickListener {
                        if (mode == 1) {
                            listOrder.clear()
                            if (preferences.getString("api_token", "no api_token") != "no api_token") {
                                if (sSIZEDETECT) {
                                    // With a saved cart the item is appended at once. Without one,
                                    // the address dialog opens, and its callback later calls
                                    // cart(), which then goes to prepareJson.
                                    if (preferences.getString("Cart", "no Cart") != "no Cart") {

                                        cart()
                                        Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show()

                                        mBottomSheetDialog.dismiss()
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
                            // Mode 2 adds to the wishlist with whichever sSIZE is current, without
                            // needing a size to be chosen first.
                            wishlistPost()
                            G.toast("به علاقمندی ها اضافه شد")
                            mBottomSheetDialog.dismiss()
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }, Response.ErrorListener { error -> })

        queue.add(stringRequest)

    }

    /**
     * Posts product_id and size as multipart form fields. A null field is sent as the text "null"
     * through the string concatenation. The call runs on the io scheduler and is observed on the
     * main thread; success is ignored and failures are only printed.
     */
    internal fun wishlistPost() {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("product_id", iID + "")
            .addFormDataPart("size", sSIZE + "")
            .build()

        apiInterface.wish_post("Bearer " + preferences.getString("api_token", "no token"), requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ responseBodyResponse -> }, { throwable -> throwable.printStackTrace() })
    }


    /**
     * Parses the saved cart, copies its items into listOrder, appends the current product with
     * quantity 1, and saves the result back. Example: a saved cart with 2 items is rewritten with
     * 3, and the badge count rises by one.
     */
    private fun addToCartList(): CartReques? {

        val json = preferences.getString("Cart", "no Cart")

        val cartReques = gson?.fromJson(json, CartReques::class.java)

        listOrder.addAll(cartReques!!.orderItems)

        // iID and pPRICE must parse as integers, or toInt throws NumberFormatException before
        // anything is saved.
        listOrder.add(OrderItem(iID!!.toInt(), sSIZE!! + "", 1, pPRICE!!.toInt(), linkImg + "", subjectName + ""))

        // The cast holds because mutableListOf creates an ArrayList on the JVM.
        cartReques.orderItems = listOrder as ArrayList<OrderItem>

        editor.putString("Cart", gson!!.toJson(cartReques))
        editor.apply()
        mainObject = cartReques

        G.cardCount += 1
        cardInterface!!.calc(G.cardCount)
        return mainObject
    }

    /**
     * Builds the first cart from scratch: one order item, one address built from the dialog plus
     * the stored city values, and a text summary of the customer. It saves the cart and raises the
     * badge count in the same way as addToCartList.
     */
    private fun prepareJson(): CartReques {

        listOrder.add(OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!))

        listAddress.clear()

        // cityId falls back to "0" and city to an empty string when they are not stored.
        listAddress.add(Addres(null, cartDialog!!.mAddress.toString() + "", preferences.getString("cityId", "0"), cartDialog!!.mPostalCode.toString() + "", preferences.getString("city", "")))
        // The third argument is a readable summary that joins the stored name and phone with the
        // dialog's city, address, postal code and description behind Persian labels.
        val cartReques = CartReques(
            cCODE!!, cartDialog!!.postType.toString() + "",
            "  نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " + preferences.getString("lastname", "no_lastname") +
                    " کد ملی : " + " شماره تلفن : " + " شماره موبایل : " + preferences.getString("phone", "موبایل موجود نیست") +
                    " شهر : " + cartDialog!!.mCity + " آدرس : " + cartDialog!!.mAddress +
                    " کد پستی : " + cartDialog!!.mPostalCode + " توضیحات : " + cartDialog!!.mDescription,
            listOrder as ArrayList<OrderItem>,
            listAddress,
            "", "mobile"
        )

        editor.putString("Cart", gson!!.toJson(cartReques))
        editor.apply()

        G.cardCount += 1
        cardInterface!!.calc(G.cardCount)

        return cartReques

    }

    /**
     * The presence of a saved "Cart" string decides between appending and building a new cart;
     * both paths persist the cart and return it.
     */
    fun cart(): CartReques {
        return if (preferences.getString("Cart", "no Cart") != "no Cart") {
            addToCartList()!!
        } else {
            prepareJson()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
