/*
 * Shows a grid of product cards and lets the user like a product or add one size of it to a cart
 * kept as JSON in the "data" preferences. Binding a card sets up its price, discount, image and
 * like state, plus click handlers that write the shared fields iID, sSIZE, pPRICE, linkImg and
 * subjectName. The buy button opens a bottom sheet, and getdata fills it from the product's stock
 * JSON. Its add button then calls cart(), which appends to the stored cart through addToCartList
 * or, when no cart exists yet, goes through AddressDialog to prepareJson. The context must
 * implement CardFragment.CardInterface, which receives the new cart count after each add.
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
import android.util.Log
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
import com.priremex.palgb.models.NewProducts
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps one set of selection fields for the whole adapter, so the last product opened or liked
 * decides what wishlistPost and cart() send.
 */
class NewProductsAdapter(val data: List<NewProducts>, private val ctx: Context) : RecyclerView.Adapter<NewProductsAdapter.ViewHolder>() {
     /**
      * Price of the chosen size, looked up in sizeAndPrice by sSIZE; cart code parses it as an
      * Int, so a missing or non-numeric price throws there.
      */
     var pPRICE: String? = null
     var sSIZE: String? = null
    private var iID: String? = null
     var cCODE: String? = null
     var cartDialog: AddressDialog? = null
     /**
      * Set only when the user picks a size, and reset by getdata; the add button refuses to add to
      * the cart while it is false.
      */
     var sSIZEDETECT = false
     /**
      * Assigned again on every bind and click; editor is set only in the buy and like handlers,
      * which run before any code that writes the cart or like flags.
      */
     lateinit var preferences: SharedPreferences
     lateinit var editor: SharedPreferences.Editor
     private var gson: Gson? = null
      /**
       * Size labels for the open sheet; the buy handler clears them before getdata appends the new
       * stock.
       */
      var sizes = mutableListOf<CharSequence>()
     /**
      * Maps stock index to the same index (both as strings) for entries whose count is "0";
      * SizesAdapter receives it along with sizes.
      */
     var posZero = mutableMapOf<String, String>()
     private val apiInterface = APIInterface.create()
        private var mainObject: CartReques? = null
        private var cardInterface: CardFragment.CardInterface? = null

        /**
         * Throws ClassCastException at construction if the context does not implement
         * CardFragment.CardInterface.
         */
        init {
            cardInterface = ctx as CardFragment.CardInterface
        }

     /**
      * Items for the cart being written; the add button clears it, then addToCartList or
      * prepareJson refills it.
      */
     var listOrder: MutableList<CartReques.OrderItem> = mutableListOf()
        private var listAddress: MutableList<CartReques.Addres> = mutableListOf()
     /**
      * Size-to-price map that is never cleared, so a size seen on an earlier product keeps its old
      * price until the new stock overwrites it.
      */
     var sizeAndPrice = mutableMapOf<String, String>()
        private var linkImg: String? = null
        private var subjectName: String? = null

        /**
         * Views are found by id on each bind, and every handler captures position to read data at
         * click time.
         */
        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val v = viewHolder.itemView
        viewHolder.itemView.setOnClickListener {
            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].id.toString()))
        }
            v.findViewById<TextView>(R.id.name).text = "" + data[position].name
            // A price string containing "null" shows the "..." placeholder and no colour change.
            if (!data[position].price.contains("null")) {
                val value = G.getDecimalFormattedString(data[position].price)
                // A formatted price of one character or less gets the unavailable label in dark
                // red instead of a price.
                if (value.length > 1) {
                    v.findViewById<TextView>(R.id.price).text = "$value تومان "
                    v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
                } else {
                    v.findViewById<TextView>(R.id.price).text = " ناموجود "
                    v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#990000"))
                }
            } else {
                v.findViewById<TextView>(R.id.price).text = "..."
            }
            // A discount longer than one character is shown and the price is struck through;
            // otherwise the strike flag is cleared, because a recycled view may still carry it
            // from an earlier item.
            try {
                val value = G.getDecimalFormattedString(data[position].discount_price.toString())
                if (value.length > 1) {
                    v.findViewById<TextView>(R.id.off).text = "$value تومان "
                    v.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
                    v.findViewById<TextView>(R.id.price).paintFlags = v.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                } else {
                    v.findViewById<TextView>(R.id.off).text = ""
                    v.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                    v.findViewById<TextView>(R.id.price).paintFlags = v.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                }

            } catch (e: NullPointerException) {
                v.findViewById<TextView>(R.id.off).text = ""
                v.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                v.findViewById<TextView>(R.id.price).paintFlags = v.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
            // Backslashes in the stored path become forward slashes before the path is joined to
            // the image base URL; the image is resized to 500x500.
            val link = data[position].main_picture.replace("\\", "/")
            Picasso.get().load("http://shop.example/panel/$link").resize(500, 500).into(v.findViewById<ImageView>(R.id.img))
            // Each buy click builds a fresh AddressDialog; its callback runs cart() once the user
            // confirms the address for a first-time cart.
            v.findViewById<TextView>(R.id.buy).setOnClickListener {
                preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
                editor = preferences.edit()

                cartDialog = AddressDialog(ctx) {
                    cart()
                    Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show()
                }
                val dialog = BottomSheetDialog(ctx)
                val sheetView = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let { it as LayoutInflater }.inflate(R.layout.activity_main2, null)
                dialog.setContentView(sheetView)
                // The sheet opens with its spinner showing and the title and add button hidden
                // until getdata's response arrives.
                sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
                sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
                sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
                dialog.show()
                sizes.clear()
                // Mode 1 tells getdata to label and handle the add button as add-to-cart.
                getdata(data[position].id.toString(), sheetView, dialog, link, data[position].name, 1)
            }
            val productId = "" + data[position].id.toString()
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            // Like state is read from a boolean key "like" plus product id, so it survives
            // restarts but is per device.
            if (preferences.getBoolean("like$productId", false)) {
                v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
            } else {
                v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)

            }
            v.findViewById<ImageView>(R.id.like).setOnClickListener {
                preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
                editor = preferences.edit()
                // The default value "no api_token" marks a logged-out user, who is sent to
                // LoginActivity instead.
                if (preferences.getString("api_token", "no api_token") != "no api_token") {
                    // A fixed size "40" is stored so wishlistPost has a size to send for likes
                    // made from the card.
                    sSIZE = "40"
                    iID = "" + data[position].id.toString()
                    // The icon and local flag flip straight away, before and regardless of the
                    // server's reply.
                    if (preferences.getBoolean("like$iID", false)) {
                        wishlistDelete()
                        Toast.makeText(ctx, "از علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show()
                        v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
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

        /**
         * Sends a DELETE for the product in iID with the bearer token from G.preferences, which
         * onCreateViewHolder sets. A reply without the success text produces a toast, whose
         * wording depends on whether it contains "not found"; network errors are ignored.
         */
        private fun wishlistDelete() {
        val stringRequest = object : StringRequest(Request.Method.DELETE, "https://www.shop.example/panel/api/wihlist/$iID", Response.Listener { response ->
            if (!response.toString().contains("Deleted successfully")) {
                if (response.toString().contains("not found")) G.toast("آیدی یافت نشد") else G.toast("مشکلی رخ داده است")
            }
        }, Response.ErrorListener { }) {
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = "Bearer " + G.preferences.getString("api_token", "no api_token")
                return params
            }
        }
        Volley.newRequestQueue(G.context).add(stringRequest)
    }

         /**
          * Loads one product's stock into the sheet. Mode 1 adds to the cart and mode 2 adds to
          * the wishlist. Per-product fields are reset first, so each sheet starts with no size
          * chosen.
          */
         fun getdata(iID: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, i: Int) { // i==1 shop default , i==2 wishlist
        this.iID = iID
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        posZero.clear()
        val stringRequest = StringRequest(Request.Method.GET, "http://shop.example/panel/api/products/" + this.iID, Response.Listener { response ->
            try {
                val obj = JSONObject(response.toString())
                // Each Stock entry is read for size, count and price, and info gives the product
                // code used in a new cart.
                val stock = obj.getJSONArray("Stock")
                Log.e("stock", stock.toString())
                val info = obj.getJSONObject("info")

                cCODE = info.getString("code")
                for (j in 0 until stock.length()) {
                    val stockObject = stock.getJSONObject(j)
                    sizes.add(stockObject.getString("size"))
                    if (stockObject.getString("count") == "0") {
                        posZero[j.toString()] = j.toString()
                        Log.e("position", "red")
                    }
                    // The loop leaves the last entry as the default size, so stock sizes 38, 39,
                    // 40 leave sSIZE "40" with its price; sSIZEDETECT stays false, so the user
                    // must still pick.
                    sSIZE = stockObject.getString("size")
                    sizeAndPrice[stockObject.getString("size")] = stockObject.getString("price")
                }
                pPRICE = sizeAndPrice[sSIZE.toString()]

                val listView = sheetView.findViewById<RecyclerView>(R.id.recycler)
                listView.setOnClickListener { sSIZEDETECT = true }
                // Sizes are laid out in five columns; picking one updates sSIZE and pPRICE and
                // sets sSIZEDETECT.
                listView.layoutManager = GridLayoutManager(ctx, 5)
                Log.e("poszeros", posZero.toString())
                val sizesAdapter = SizesAdapter(ctx, sizes, posZero) {
                    sSIZE = it
                    sSIZEDETECT = true
                    pPRICE = sizeAndPrice[sSIZE.toString()]
                }
                listView.adapter = sizesAdapter
                sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                // With no stock entries the sheet is closed and a toast is shown; otherwise the
                // title and add button appear.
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
                sheetView.findViewById<Button>(R.id.add).setOnClickListener {
                    if (i == 1) {
                        listOrder.clear()
                        // In cart mode the order is: check login, then check a size was picked,
                        // then add directly if a stored cart exists; otherwise open the address
                        // dialog, whose callback finishes the add.
                        if (preferences.getString("api_token", "no api_token") != "no api_token") {

                            if (sSIZEDETECT) {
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
                        wishlistPost()
                        G.toast("به علاقمندی ها اضافه شد")
                        bottomSheetDialog.dismiss()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { })
        Volley.newRequestQueue(ctx).add(stringRequest)

    }

     /**
      * Posts product_id and size as multipart form fields from the shared iID and sSIZE. The
      * request runs on the io scheduler and results arrive on the main thread; success is ignored
      * and errors are only printed.
      */
     fun wishlistPost() {
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("product_id", "$iID")
                .addFormDataPart("size", "$sSIZE")
                .build()
        apiInterface.wish_post("Bearer " + preferences.getString("api_token", "no token"), requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({}, { t -> t.printStackTrace() })

    }

     /**
      * Reads the stored cart JSON, copies its items into listOrder and appends the chosen size
      * with quantity 1. It writes the cart back, increments G.cardCount and reports the new count.
      * This relies on listOrder being cleared first, or earlier items would be saved twice.
      */
     private fun addToCartList(): CartReques? {
        val reques = gson?.fromJson(preferences.getString("Cart", "no Cart"), CartReques::class.java)
        listOrder.addAll(reques!!.orderItems)
        val orderItem = CartReques.OrderItem(iID!!.toInt(), "${sSIZE!!}", 1, Integer.parseInt(pPRICE!!), "$linkImg", "$subjectName")
        listOrder.add(orderItem)
        reques.orderItems = listOrder as ArrayList<CartReques.OrderItem>
        editor.putString("Cart", gson!!.toJson(reques))
        editor.apply()
        mainObject = reques
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return mainObject
    }

     /**
      * Builds the first cart from the address dialog's fields, the stored city, and the name and
      * phone in preferences. The dialog fields are also joined into one descriptive text. The new
      * cart holds the single chosen item and is saved as JSON, and the count is updated the same
      * way as addToCartList.
      */
     private fun prepareJson(): CartReques {

        listOrder.add(CartReques.OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!))

        val address = CartReques.Addres(null, "${cartDialog!!.mAddress}", preferences.getString("cityId", "0"), "${cartDialog!!.mPostalCode}", preferences.getString("city", ""))
        listAddress.clear()
        listAddress.add(address)
        val reques = CartReques(cCODE!!, cartDialog!!.postType.toString(), "  نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " + preferences.getString("lastname", "no_lastname")
                + " کد ملی : " +
                " شماره تلفن : "
                + " شماره موبایل : " + preferences.getString("phone", "موبایل موجود نیست") + " شهر : " + cartDialog!!.mCity + " آدرس : " + cartDialog!!.mAddress.toString()
                + " کد پستی : " + cartDialog!!.mPostalCode + " توضیحات : " + cartDialog!!.mDescription.toString(), listOrder as ArrayList<CartReques.OrderItem>, listAddress, "", "mobile")


        editor.putString("Cart", gson!!.toJson(reques))

        editor.apply()
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return reques
    }

     /**
      * Chooses by whether the "Cart" key is present, using "no Cart" as the absent default:
      * present appends, absent creates.
      */
     fun cart(): CartReques {
        return if (preferences.getString("Cart", "no Cart") != "no Cart") {
            addToCartList()!!
        } else {
            prepareJson()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        // Sets G.preferences, which wishlistDelete reads for its token.
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_new_products, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Holds only the item view; binding looks children up by id.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
