/*
 * Shows a list of Restock products as grid cells with name, formatted price or an out-of-stock
 * label, a struck-through price when a discount exists, an image and a like toggle. The buy button
 * opens a bottom sheet, fetches the product's stock with Volley and fills a SizesAdapter size
 * picker. Adding to the cart either appends to the cart JSON stored under "Cart" in the "data"
 * SharedPreferences, or, when no cart is stored yet, shows an AddressDialog first and builds a new
 * CartReques. Likes post or delete wishlist entries on the server and mirror the state in
 * "like<id>" booleans. Mutable fields hold the product currently acted on, so getdata must run
 * before cart() and its helpers.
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
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.CartReques.Addres
import com.priremex.palgb.models.CartReques.OrderItem
import com.priremex.palgb.models.Restock
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class RestockAdapter(val data: List<Restock>, val ctx: Context) : RecyclerView.Adapter<RestockAdapter.ViewHolder>() {
    /**
     * Id of the product currently acted on; set by getdata or the like click and read by the
     * wishlist calls and both cart builders.
     */
    private var iID: String? = null
    private var linkImg: String? = null
    private var subjectName: String? = null
    /**
     * Shared with the SizesAdapter built in getdata; the buy click clears it before each fetch so
     * sizes from an earlier product are not kept.
     */
    private var sizes: MutableList<CharSequence> = mutableListOf()
    private var gson: Gson? = null
    /**
     * Keys and values are both the stock-row index as text, for rows whose count is "0"; for
     * example, an out-of-stock third row gives "2" -> "2".
     */
    private var posZero: MutableMap<String, String> = mutableMapOf()
    private var cardInterface: CardFragment.CardInterface? = null
    private val apiInterface: APIInterface

    private var pPRICE: String? = null
    private var cCODE: String? = null
    private var sSIZE: String? = null
    /**
     * Maps each size to its price for the fetched product; a later stock row with the same size
     * overwrites the earlier price.
     */
    private var sizeAndPrice: MutableMap<String, String> = mutableMapOf()
    private var mainObject: CartReques? = null
    /**
     * Becomes true once the user picks a size and is reset by getdata; adding to the cart is
     * refused while it is false.
     */
    private var sSIZEDETECT = false
    /**
     * Cleared when the sheet's add button is pressed in cart mode, then filled by addToCartList or
     * prepareJson before it is stored.
     */
    private var listOrder: MutableList<OrderItem> = mutableListOf()
    private var listAddress: MutableList<CartReques.Addres> = mutableListOf()
    /**
     * Recreated on every buy click; its callback runs cart() once the user has entered an address.
     */
    private var cartDialog: AddressDialog? = null
    /**
     * Assigned on every bind, so it is already set when any click handler or cart helper reads it.
     */
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The context must implement CardFragment.CardInterface, otherwise the cast throws while the
     * adapter is being constructed.
     */
    init {
        apiInterface = APIInterface.Factory.create()
        cardInterface = ctx as CardFragment.CardInterface
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * Sets the shared preferences that wishlistDelete reads its token from.
         */
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val v = viewHolder.itemView
        v.setOnClickListener { ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].id.toString())) }
        v.findViewById<TextView>(R.id.name).text = "${data[position].name}"
        // A formatted result longer than one character is shown in black with the currency word;
        // anything shorter is shown as the out-of-stock label in dark red.
        val price = G.getDecimalFormattedString(data[position].price)
        if (price.length > 1) {
            v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
            v.findViewById<TextView>(R.id.price).text = price + " تومان "
        } else {
            v.findViewById<TextView>(R.id.price).text = " ناموجود "
            v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#990000"))
        }
        // Cells are recycled, so the strike-through flag is added with OR when a discount exists
        // and cleared with AND NOT otherwise; a NullPointerException while formatting the discount
        // falls back to the no-discount look.
        try {
            val off = G.getDecimalFormattedString(data[position].discount_price)
            if (off.length > 1) {
                v.findViewById<TextView>(R.id.off).text = "$off تومان "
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

        // Backslashes in the stored path become forward slashes before the path is appended to the
        // image base URL; Picasso resizes the image to 500x500.
        val imagePath = data[position].main_picture.replace("\\", "/")
        Picasso.get().load("http://shop.example/panel/$imagePath")
                .resize(500, 500).into(v.findViewById<ImageView>(R.id.img))
        v.findViewById<TextView>(R.id.buy).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            cartDialog = AddressDialog(ctx) {
                cart()
                G.toast("محصول به سبد خرید اضافه شد")
            }
            val cartSheet = BottomSheetDialog(ctx)
            // The sheet starts with the progress bar shown and the title and add button hidden;
            // getdata swaps them once stock data arrives.
            val sheetView = (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.activity_main2, null)
            cartSheet.setContentView(sheetView)
            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
            sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
            cartSheet.show()
            // The previous product's sizes must be removed before getdata appends the new ones;
            // mode 1 makes the sheet add to the cart.
            sizes.clear()
            getdata(data[position].id.toString(), sheetView, cartSheet, imagePath, data[position].name, 1)
        }
        val productId = data[position].id.toString()
        // The heart icon reflects the locally stored "like<id>" flag, not the server's wishlist.
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        if (preferences.getBoolean("like" + productId, false))
            v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        else
            v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)

        v.findViewById<ImageView>(R.id.like).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // A missing token reads as the default "no api_token", which is treated as not logged
            // in and sends the user to LoginActivity.
            if (preferences.getString("api_token", "no api_token") != "no api_token") {
                // Sets the fixed size and product id that wishlistPost sends, because that call
                // reads both from fields.
                sSIZE = "40"
                iID = data[position].id.toString()
                // The local flag and icon change right away, without waiting for the server to
                // answer.
                if (preferences.getBoolean("like$iID", false)) {
                    wishlistDelete()
                    Toast.makeText(ctx, "از علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show()
                    v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
                    editor.putBoolean("like" + iID, false)
                    editor.apply()
                } else {
                    wishlistPost()
                    Toast.makeText(ctx, "به علاقمندی ها اضافه شد", Toast.LENGTH_SHORT).show()
                    v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
                    editor.putBoolean("like" + iID, true)
                    editor.apply()
                }
            } else {
                G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
            }
        }
    }


    /**
     * Sends a DELETE for iID with the stored Bearer token; a body lacking the success text
     * produces one of two toasts depending on whether it reports not found. Network errors are
     * ignored.
     */
    private fun wishlistDelete() {
        Volley.newRequestQueue(G.context).add(object : StringRequest(Method.DELETE, "https://www.shop.example/panel/api/wihlist/" + iID,
                Response.Listener { response ->
                    if (!response.contains("Deleted successfully")) {
                        if (response.contains("not found")) {
                            G.toast("آیدی یافت نشد")
                        } else {
                            G.toast("مشکلی رخ داده است")
                        }
                    }
                }, Response.ErrorListener { }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                headers["Authorization"] = "Bearer " + G.preferences.getString("api_token", "no api_token").toString()
                return headers
            }
        })
    }

    /**
     * Resets the selection state, then GETs the product and reads its "Stock" array and
     * "info.code". Each stock row adds its size, records a zero count in posZero and updates
     * sSIZE, so the last row's size and price become the default. For example, rows (38, count 0,
     * price 100) and (40, count 2, price 120) give sizes [38, 40], posZero {"0":"0"}, sSIZE "40"
     * and pPRICE "120".
     */
    fun getdata(id: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, mode: Int) {
        iID = id
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = name

        posZero.clear()
        Volley.newRequestQueue(ctx).add(StringRequest(Request.Method.GET, "http://shop.example/panel/api/products/$iID", Response.Listener { response ->
            try {
                val jsonArrayStock: JSONArray
                val jsonObject = JSONObject(response.toString())
                jsonArrayStock = jsonObject.getJSONArray("Stock")

                val jsonObj: JSONObject = jsonObject.getJSONObject("info")
                cCODE = jsonObj.getString("code")
                for (a in 0 until jsonArrayStock.length()) {
                    val json = jsonArrayStock.getJSONObject(a)
                    sizes.add(json.getString("size"))

                    if (json.getString("count") == "0") {
                        posZero[a.toString()] = a.toString()
                    }
                    sSIZE = json.getString("size")
                    sizeAndPrice[json.getString("size")] = json.getString("price")
                }
                pPRICE = sizeAndPrice[sSIZE.toString()] //add price
                val recyclerView = sheetView.findViewById<RecyclerView>(R.id.recycler)
                // A size tap in the grid reports through the SizesAdapter callback below, which
                // updates the size, its price and the detection flag together.
                recyclerView.setOnClickListener { sSIZEDETECT = true }
                recyclerView.layoutManager = GridLayoutManager(ctx, 5)
                recyclerView.adapter = SizesAdapter(ctx, sizes, posZero) { size ->
                    sSIZE = size
                    pPRICE = sizeAndPrice[sSIZE.toString()] //edit price base on user select size
                    sSIZEDETECT = true
                }
                sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                // With no stock rows the sheet is dismissed and a toast is shown instead of the
                // add button.
                if (sizes.size >= 1) {
                    sheetView.findViewById<Button>(R.id.add).visibility = View.VISIBLE
                    sheetView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                } else {
                    bottomSheetDialog.dismiss()
                    G.toast("محصول موجود نمیباشد")
                }
                sheetView.requestLayout()
                if (mode == 1) {
                    sheetView.findViewById<Button>(R.id.add).text = "افزودن به سبد خرید"
                }
                if (mode == 2) {
                    sheetView.findViewById<Button>(R.id.add).text = "افزودن به علاقمندی ها"
                }
                // Mode 1 adds to the cart; any other mode posts to the wishlist using the size
                // currently in sSIZE.
                sheetView.findViewById<Button>(R.id.add).setOnClickListener {
                    if (mode == 1) {
                        listOrder.clear()
                        if (preferences.getString("api_token", "no api_token") != "no api_token") {
                            if (sSIZEDETECT) {

                                // With a stored cart the item is appended directly; otherwise the
                                // address dialog opens and its callback builds the first cart
                                // through cart().
                                if (preferences.getString("Cart", "no Cart") != "no Cart") {
                                    cart()
                                    Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show()
                                    bottomSheetDialog.dismiss()
                                } else
                                    cartDialog!!.showIt()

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
        }, Response.ErrorListener { }))
    }

    /**
     * Posts a multipart form with product_id and size taken from iID and sSIZE; the request runs
     * on the io scheduler and results are observed on the main thread. The response body is
     * ignored and failures are only printed.
     */
    internal fun wishlistPost() {
        val postBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("product_id", "$iID")
                .addFormDataPart("size", "$sSIZE")
                .build()
        val apiToken = "Bearer " + preferences.getString("api_token", "no token")
        apiInterface.wish_post(apiToken, postBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<ResponseBody> { }, Consumer<Throwable> { it.printStackTrace() })

    }

    /**
     * Deserializes the stored cart, copies its items into listOrder, appends the current product
     * with quantity 1 and writes the merged cart back. It relies on gson and the selection fields
     * set by getdata, raises G.cardCount by one and passes the new count to the card interface.
     */
    private fun addToCartList(): CartReques? {
        val jsonCart = preferences.getString("Cart", "no Cart")
        val mainObjectItem = gson?.fromJson(jsonCart, CartReques::class.java)
        listOrder.addAll(mainObjectItem!!.orderItems)
        val order = OrderItem(iID!!.toInt(), sSIZE!! + "", 1, pPRICE!!.toInt(), "$linkImg", "$subjectName")
        listOrder.add(order)
        // The cast works because listOrder was created by mutableListOf, which yields an
        // ArrayList.
        mainObjectItem.orderItems = listOrder as ArrayList<OrderItem>
        editor.putString("Cart", gson!!.toJson(mainObjectItem))
        editor.apply()
        mainObject = mainObjectItem
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return mainObject
    }

    /**
     * Builds the first cart from the current product plus the address, postal code, city, post
     * type and description entered in cartDialog, and the name and phone stored in preferences. It
     * stores the cart and raises the card count in the same way as addToCartList.
     */
    private fun prepareJson(): CartReques {
        val order = OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!)
        listOrder.add(order)
        // Exactly one address is kept; a missing stored city id falls back to "0".
        val address = Addres(null, "${cartDialog!!.mAddress}", preferences.getString("cityId", "0"), "${cartDialog!!.mPostalCode}", preferences.getString("city", ""))
        listAddress.clear()
        listAddress.add(address)
        val mainObjectItem = CartReques(cCODE!!, cartDialog!!.postType.toString(), ("  نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " +
                preferences.getString("lastname", "no_lastname")).toString() + " کد ملی : " +
                " شماره تلفن : " + " شماره موبایل : " + preferences.getString("phone", "موبایل موجود نیست") +
                " شهر : " + cartDialog!!.mCity.toString() + " آدرس : " + "${cartDialog!!.mAddress}" + " کد پستی : " + "${cartDialog!!.mPostalCode}" + " توضیحات : " + "${cartDialog!!.mDescription}", listOrder as ArrayList<OrderItem>, listAddress, "", "mobile")
        editor.putString("Cart", gson!!.toJson(mainObjectItem))
        editor.apply()
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return mainObjectItem

    }

    /**
     * Chooses between the two builders by whether a "Cart" entry already exists in preferences.
     */
    fun cart(): CartReques {

        return if (preferences.getString("Cart", "no Cart") != "no Cart") addToCartList()!! else prepareJson()
    }
}
