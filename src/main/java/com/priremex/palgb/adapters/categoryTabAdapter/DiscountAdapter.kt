/*
 * Shows discounted products as grid cards, each with a name, a struck-through regular price, a
 * discount price, an image and a like toggle. Tapping a card opens the product screen. Tapping buy
 * opens a bottom sheet where getdata loads the product's stock and fills a size picker. Its add
 * button then either stores the product in a cart JSON kept under the "Cart" preference, through
 * cart(), or posts it to the wishlist. The product id, size, price, code, image and name live in
 * adapter fields that each tap overwrites, so cart and wishlist calls use whatever product was
 * loaded last. preferences and editor are only assigned inside the click handlers, so a handler
 * must run before cart, wishlistPost or the add button.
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
import com.priremex.palgb.fragment.CardFragment.CardInterface
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.CartReques.Addres
import com.priremex.palgb.models.CartReques.OrderItem
import com.priremex.palgb.models.Discounts
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import okhttp3.MultipartBody

import org.json.JSONException
import org.json.JSONObject

/**
 * The context must implement CardInterface, because init casts it; otherwise construction throws
 * ClassCastException.
 */
class DiscountAdapter(val data: List<Discounts>, val ctx: Context) : RecyclerView.Adapter<DiscountAdapter.ViewHolder>() {
    /**
     * Like preferences below, this is lateinit and is set only by the buy and like click handlers;
     * reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var editor: SharedPreferences.Editor
    lateinit var preferences: SharedPreferences
    /**
     * Holds the cart that addToCartList built most recently.
     */
    private var mainObject: CartReques? = null
    private val apiInterface: APIInterface = APIInterface.Factory.create()
    /**
     * Recreated on every buy tap. Its confirm callback calls cart(), and prepareJson reads its
     * city, address, postal code, description and post type.
     */
    var cartDialog: AddressDialog? = null
    private var gson: Gson? = null
    /**
     * Collects order items for the cart being written. The add button clears it first, so
     * addToCartList can rebuild it from the stored cart plus the new item.
     */
    var listOrder = mutableListOf<CartReques.OrderItem>()
    private var listAddress = mutableListOf<Addres>()
    private var cardInterface: CardInterface? = null
    private var iID: String? = null
    /**
     * getdata resets this. It becomes true only when a size is picked, or when the size list
     * itself is clicked. Adding to the cart requires it.
     */
    var sSIZEDETECT: Boolean = false
    /**
     * Maps size to price in server order. A repeated size keeps its first position but takes the
     * last price. It is never cleared, so entries from earlier products stay.
     */
    var sizeAndPrice: MutableMap<String, String> = LinkedHashMap()
    /**
     * Filled by getdata. It is cleared only in the buy handler, just before getdata runs.
     */
    var sizes: MutableList<CharSequence> = ArrayList()
    private var linkImg: String? = null
    private var subjectName: String? = null
    // positions of sizes that are out of stock
    var posZero: MutableMap<String, String> = LinkedHashMap()
    /**
     * Sends a DELETE for the current iID. A response without the success text shows a toast, with
     * a separate message when it contains "not found".
     */
    private fun wishlistDelete() {

        val stringRequest = object : StringRequest(Request.Method.DELETE, "https://www.store.example/panel/api/wihlist/" + iID,
                Response.Listener {


                    if (!it.toString().contains("Deleted successfully")) {
                        if (it.toString().contains("not found")) {
                            G.toast("آیدی یافت نشد")
                        } else G.toast("مشکلی رخ داده است")
                    }

                }, Response.ErrorListener {

        }) {
            // Sends the token stored in G.preferences, which onCreateViewHolder sets. With no
            // token stored, the fallback text is sent after "Bearer ".
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Bearer " + G.preferences.getString("api_token", "no api_token").toString()
                return headers
            }
        }
        val requestQueue = Volley.newRequestQueue(G.context)
        requestQueue.add(stringRequest)
    }

    /**
     * i selects the mode: 1 adds to the cart, 2 adds to the wishlist. The response arrives
     * asynchronously, and all UI work on the sheet happens in the listener.
     */
    fun getdata(id: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, i: Int) {
        iID = id
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        posZero.clear()
        val stringRequest = StringRequest(Request.Method.GET, "http://store.example/panel/api/products/$iID",
                Response.Listener {

                    try {
                        val root = JSONObject(it.toString())

                        val stock = root.getJSONArray("Stock")
                        val info = root.getJSONObject("info")
                        // Saved for prepareJson, which passes it as the first CartReques argument.
                        cCODE = info.getString("code")

                        // Example: Stock [{size "38", count "2", price "100"}, {size "40", count
                        // "0", price "120"}] gives sizes ["38","40"], posZero {"1":"1"},
                        // sizeAndPrice {"38":"100","40":"120"}, and leaves sSIZE "40".
                        for (index in 0 until stock.length()) {

                            val stockInfo = stock.getJSONObject(index)


                            sizes.add(stockInfo.getString("size"))

                            if (stockInfo.getString("count") == "0")
                                // Key and value are both the stock index as text, so the picker
                                // can mark that position.
                                posZero[index.toString()] = index.toString()

                            sSIZE = stockInfo.getString("size")

                            sizeAndPrice[stockInfo.getString("size")] = stockInfo.getString("price")

                        }
                        // Until the user picks a size, the price defaults to the last stock
                        // entry's size.
                        pPRICE = sizeAndPrice[sSIZE.toString()]

                        val recyclerView = sheetView.findViewById<RecyclerView>(R.id.recycler)
                        val mLayoutManager = GridLayoutManager(ctx, 5)

                        recyclerView.setOnClickListener { sSIZEDETECT = true }

                        recyclerView.layoutManager = mLayoutManager
                        // Picking a size replaces the default size and price and allows adding to
                        // the cart.
                        val mAdapter = SizesAdapter(ctx, sizes, posZero) {


                            sSIZE = it

                            pPRICE = sizeAndPrice[sSIZE.toString()]

                            sSIZEDETECT = true


                        }


                        recyclerView.adapter = mAdapter
                        sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                        // A product with no stock entries closes the sheet and shows a toast
                        // instead of the add button.
                        if (sizes.size >= 1) {
                            sheetView.findViewById<Button>(R.id.add).visibility = View.VISIBLE
                            sheetView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                        } else {
                            bottomSheetDialog.dismiss()
                            G.toast("محصول موجود نمیباشد")
                        }
                        sheetView.requestLayout()
                        if (i == 1)
                            sheetView.findViewById<Button>(R.id.add).text = "افزودن به سبد خرید"
                        if (i == 2)
                            sheetView.findViewById<Button>(R.id.add).text = "افزودن به علاقمندی ها"
                        // In cart mode a token and a picked size are required. An existing stored
                        // cart is appended to directly. Without one, the address dialog is shown,
                        // and its callback later builds the first cart. Without a token, login
                        // opens.
                        sheetView.findViewById<Button>(R.id.add).setOnClickListener {


                            if (i == 1) {
                                listOrder.clear()
                                if (preferences.getString("api_token", "no api_token") != "no api_token") {
                                    if (sSIZEDETECT) {

                                        if (preferences.getString("Cart", "no Cart") != "no Cart") {
                                            cart()
                                            Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show()
                                            bottomSheetDialog.dismiss()
                                        } else cartDialog!!.showIt()

                                    } else Toast.makeText(ctx, "سایز خود را انتخاب کنید", Toast.LENGTH_SHORT).show()
                                } else ctx.startActivity(Intent(ctx, LoginActivity::class.java))


                            }

                            else {
                                // Wishlist mode skips the size check, so it sends the default last
                                // size unless one was picked.
                                wishlistPost()
                                G.toast("به علاقمندی ها اضافه شد")
                                bottomSheetDialog.dismiss()
                            }

                        }

                    } catch (e: JSONException) {
                        // Malformed JSON is only logged, so the progress bar stays visible.
                        e.printStackTrace()
                    }
                }, Response.ErrorListener {

        })
        Volley.newRequestQueue(ctx).add(stringRequest)

    }

    /**
     * Posts product_id and size as multipart form fields. Appending "" turns a null field into the
     * text "null".
     */
    fun wishlistPost() {


        val formBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("product_id", iID + "")
                .addFormDataPart("size", sSIZE + "")
                .build()

        // The request runs on the io scheduler and results come back on the main thread. Success
        // does nothing, and a failure is only logged.
        apiInterface.wish_post("Bearer " + preferences.getString("api_token", "no token"), formBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({

                }, {
                    it.printStackTrace()

                })
    }

    /**
     * Parses the stored cart, copies its items into listOrder, and appends the new item with
     * quantity 1. It then writes the cart back, raises G.cardCount and reports it through
     * cardInterface. A price that is not integer text makes toInt throw NumberFormatException.
     */
    private fun addToCartList(): CartReques? {

        val json = preferences.getString("Cart", "no Cart")

        val cartRequest = gson!!.fromJson(json, CartReques::class.java)
        listOrder.addAll(cartRequest.orderItems)
        val order = OrderItem(iID!!.toInt(), sSIZE!! + "", 1, pPRICE!!.toInt(), linkImg + "", subjectName + "")

        listOrder.add(order)
        // mutableListOf returns an ArrayList on the JVM, so this cast succeeds.
        cartRequest.orderItems = listOrder as ArrayList<OrderItem>
        editor.putString("Cart", gson!!.toJson(cartRequest))
        editor.apply()
        mainObject = cartRequest
        G.cardCount++

        cardInterface!!.calc(G.cardCount)
        return mainObject

    }

    /**
     * Builds the first cart when none is stored. It holds the new item, a description text made
     * from profile preferences and address dialog fields, and one address. It is stored under
     * "Cart", and the count is raised as in addToCartList.
     */
    private fun prepareJson(): CartReques {


        val order = OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!)

        listOrder.add(order)
        val desc = "  نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " + preferences.getString("lastname", "no_lastname") +
                " کد ملی : " + " شماره تلفن : " + " شماره موبایل : " + preferences.getString("phone", "موبایل موجود نیست") + " شهر : " + cartDialog!!.mCity.toString() + " آدرس : " + cartDialog!!.mAddress.toString()+" کد پستی : " + cartDialog!!.mPostalCode.toString() + " توضیحات : " + cartDialog!!.mDescription.toString()
        // The address id is null, and cityId falls back to "0" when it is not stored.
        val address = Addres(null,  cartDialog!!.mAddress.toString(), preferences.getString("cityId", "0"),  cartDialog!!.mPostalCode.toString(), preferences.getString("city", ""))

        // Cleared so the new cart carries exactly one address.
        listAddress.clear()

        listAddress.add(address)

        val cartRequest: CartReques = CartReques(cCODE!!, cartDialog!!.postType.toString(), desc,listOrder as ArrayList<OrderItem>, listAddress, "","mobile")

        editor.putString("Cart", gson!!.toJson(cartRequest))
        editor.apply()
        G.cardCount++

        cardInterface!!.calc(G.cardCount)

        return cartRequest

    }


    /**
     * The presence of the "Cart" preference chooses between appending to the stored cart and
     * creating a new one.
     */
    fun cart(): CartReques {
        val check = preferences.getString("Cart", "no Cart") != "no Cart"

        return if (check) addToCartList()!! else prepareJson()


    }

    /**
     * Set by getdata from the product info and read by prepareJson.
     */
    var cCODE: String? = null
    /**
     * Price as text for the chosen size. It is converted with toInt when an order item is built.
     */
    var pPRICE: String? = null
    /**
     * Set by getdata and the size picker. The like handler forces it to "40".
     */
    var sSIZE: String? = null

    init {
        cardInterface = ctx as CardInterface
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Sets the shared preferences that wishlistDelete reads for its token.
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.setOnClickListener {
            // The position is captured at bind time, so the listener opens the product that was
            // bound here.
            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].id.toString()))
        }
        viewHolder.itemView.findViewById<TextView>(R.id.name).text = "" + data[position].name
        viewHolder.itemView.findViewById<TextView>(R.id.price).text = G.getDecimalFormattedString(data[position].price) + " تومان "
        viewHolder.itemView.findViewById<TextView>(R.id.off).text = G.getDecimalFormattedString(data[position].discountPrice) + " تومان "
        viewHolder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
        // A discount price shorter than three characters hides that line; "0" is hidden and "500"
        // is shown.
        if (data[position].discountPrice.length < 3)
            viewHolder.itemView.findViewById<TextView>(R.id.off).visibility = View.GONE
        else viewHolder.itemView.findViewById<TextView>(R.id.off).visibility = View.VISIBLE
        // The strike-through is added on every bind, so the regular price always appears crossed
        // out.
        viewHolder.itemView.findViewById<TextView>(R.id.price).paintFlags = viewHolder.itemView.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // Backslashes become slashes for the image URL. The same relative path is passed to
        // getdata and stored as the order item's image.
        val link = data[position].mainPicture.replace("\\", "/")
        Picasso.get().load("http://store.example/panel/" + link).resize(500, 500).into(viewHolder.itemView.findViewById<ImageView>(R.id.img))
        // The sheet starts with only the progress bar visible; getdata reveals the title and
        // button once stock has loaded.
        viewHolder.itemView.findViewById<TextView>(R.id.buy).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            cartDialog = AddressDialog(ctx) {
                cart()
                G.toast("محصول به سبد خرید اضافه شد")
            }
            val mBottomSheetDialog = BottomSheetDialog(ctx)
            val layoutInflater = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val sheetView = layoutInflater.inflate(R.layout.activity_main2, null)
            mBottomSheetDialog.setContentView(sheetView)

            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
            sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
            mBottomSheetDialog.show()

            // Clears the previous product's sizes so the picker shows only this product's stock.
            sizes.clear()

            getdata(data[position].id.toString(), sheetView, mBottomSheetDialog, link, data[position].name, 1)


        }
        val productId = data[position].id.toString()
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        // Like state is kept locally under "like" plus the product id.
        if (preferences.getBoolean("like$productId", false))
            viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        else
            viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)


        viewHolder.itemView.findViewById<ImageView>(R.id.like).setOnClickListener {

            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            if (preferences.getString("api_token", "no api_token") != "no api_token") {

                // Liking from a card always sends size "40".
                sSIZE = "40"
                iID = data[position].id.toString()
                // The stored flag and icon flip right away, without waiting for the server
                // response.
                if (preferences.getBoolean("like$iID", false)) {

                    wishlistDelete()
                    Toast.makeText(ctx, "از علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show()
                    viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
                    editor.putBoolean("like$iID", false)
                    editor.apply()

                } else {
                    wishlistPost()
                    Toast.makeText(ctx, "به علاقمندی ها اضافه شد", Toast.LENGTH_SHORT).show()
                    viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
                    editor.putBoolean("like$iID", true)
                    editor.apply()


                }

            } else {
                G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")

                ctx.startActivity(Intent(ctx, LoginActivity::class.java))

            }


        }


    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


}
