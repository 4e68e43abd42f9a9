/*
 * Shows a grid of products in cards and drives three actions from each card: opening the product
 * page, toggling a like (wishlist) flag, and adding a chosen size to a cart kept as JSON in shared
 * preferences. The buy button opens a bottom sheet, and getdata fills it from the product's stock
 * endpoint. Picking a size in SizesAdapter sets the shared fields sSIZE, pPRICE and sSIZEDETECT.
 * wishlistPost, wishlistDelete and the cart builders later read those fields along with iID, so
 * each action must set them before it calls any of these. Every cart write bumps G.cardCount and
 * reports it to the host through CardFragment.CardInterface.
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
import com.priremex.palgb.models.ForWomen
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

import org.json.JSONException
import org.json.JSONObject

class WomenAdapter(val data: List<ForWomen>, private val ctx: Context) : RecyclerView.Adapter<WomenAdapter.ViewHolder>() {

    /**
     * Holds no view references, so onBindViewHolder looks each child view up with findViewById on
     * every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * linkImg and subjectName are captured by getdata and copied into the order item when the
     * product is added to the cart.
     */
    private var linkImg: String? = null
    private var subjectName: String? = null
    private var gson: Gson? = null
    lateinit var editor: SharedPreferences.Editor
    lateinit var preferences: SharedPreferences

    private var sizes : MutableList<CharSequence> = mutableListOf()
    private var sSIZE: String? = null
    private var sSIZEDETECT : Boolean = false
    private var pPRICE: String? = null
    private var cCODE: String? = null
    /**
     * Keys and values are both the stock-array index of an out-of-stock size, e.g. index 1 is
     * stored as "1" -> "1"; SizesAdapter receives it.
     */
    private var posZero = mutableMapOf<String, String>()

    private var cardInterface: CardFragment.CardInterface? = null
    private val apiInterface = APIInterface.create()
    private var iID: String? = null
    private var cartDialog: AddressDialog? = null
    private var mainObject: CartReques? = null
    private var listOrder: MutableList<CartReques.OrderItem> = mutableListOf()
    private var listAddress: MutableList<CartReques.Addres> = mutableListOf()
    /**
     * Maps each size string to its price string from the stock response. getdata does not clear
     * it, so it is only overwritten entry by entry.
     */
    private var sizeAndPrice = mutableMapOf<String, String>()

    init {
        // The context must implement CardFragment.CardInterface, or construction throws
        // ClassCastException. cardInterface is how the cart count reaches the host.
        this.cardInterface = ctx as CardFragment.CardInterface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // wishlistDelete reads its token from G.preferences, which this line points at the same
        // "data" file the adapter uses.
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_new_products, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.itemView.setOnClickListener {
            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[position].id.toString()))
        }

        holder.itemView.findViewById<TextView>(R.id.name).text = "" + data[position].name
        val price = G.getDecimalFormattedString(data[position].price)
        // A formatted price of one character or less gets the dark-red label branch; a longer one
        // is shown in black with the currency suffix.
        if (price.length > 1) {
            holder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
            holder.itemView.findViewById<TextView>(R.id.price).text = "$price تومان "
        } else {
            holder.itemView.findViewById<TextView>(R.id.price).text = " ناموجود "
            holder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#990000"))
        }

        try {
            val discount = G.getDecimalFormattedString(data[position].discountPrice.toString())
            if (discount.length > 1) {
                holder.itemView.findViewById<TextView>(R.id.off).text = "$discount تومان "
                holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
                // Views are recycled, so the strike-through flag is set with OR here and cleared
                // with an inverted mask in both other branches; otherwise a reused card could keep
                // a stale line through its price.
                holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                holder.itemView.findViewById<TextView>(R.id.off).text = ""
                holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

        } catch (e: NullPointerException) {
            holder.itemView.findViewById<TextView>(R.id.off).text = ""
            holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
            holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        // Backslashes in the stored picture path become forward slashes so the path works inside
        // the image URL; the same value is later kept as linkImg for cart items.
        val link = data[position].mainPicture.replace("\\", "/")

        Picasso.get().load("https://shop.example/panel/$link").resize(500, 500)
                .into(holder.itemView.findViewById<ImageView>(R.id.img))

        holder.itemView.findViewById<TextView>(R.id.buy).setOnClickListener {

            // editor is lateinit and is only assigned in the click handlers, so it must be set
            // here before any cart() call writes through it.
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // The dialog's callback runs cart(). With no "Cart" stored yet, that goes to
            // prepareJson, which reads the dialog's address fields.
            cartDialog = AddressDialog(ctx) {
                cart()
                G.toast("محصول به سبد خرید اضافه شد")
            }

            val mBottomSheetDialog = BottomSheetDialog(ctx)
            val sheetView = (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.activity_main2, null)
            mBottomSheetDialog.setContentView(sheetView)
            // The spinner stays visible and the title and add button stay hidden until getdata's
            // response arrives; a failed request or a JSON error leaves the sheet in this state.
            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
            sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
            mBottomSheetDialog.show()


            // sizes is shared by all items and getdata only appends to it, so it is emptied first
            // to keep the previous product's sizes out.
            sizes.clear()
            // The final 1 selects cart mode in getdata; 2 selects wishlist mode.
            getdata(data[position].id.toString(), sheetView, mBottomSheetDialog, link, data[position].name, 1)
        }

        val productId = data[position].id.toString()
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        if (preferences.getBoolean("like$productId", false))
            holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        else
            holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)


        holder.itemView.findViewById<ImageView>(R.id.like).setOnClickListener {

            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            val token = preferences.getString("api_token", "no api_token")

            // The default "no api_token" marks a user who is not logged in, and they are sent to
            // LoginActivity instead.
            if (token == "no api_token") {
                G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
            } else {
                // wishlistPost reads sSIZE and iID from fields, so both are set before the toggle.
                sSIZE = "40"
                iID = data[position].id.toString()

                // The local like flag decides between delete and post. The icon and flag flip at
                // once, without waiting for the server reply.
                if (preferences.getBoolean("like$iID", false) == true) {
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
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Resets the per-product state, fetches the product's stock and fills the sheet's size grid.
     * For a Stock array [{size "38", count "2", price "100"}, {size "40", count "0", price
     * "120"}], sizes becomes [38, 40] and posZero becomes {"1":"1"}. sSIZE ends as "40", the last
     * entry, and pPRICE as "120". sSIZEDETECT stays false until the user picks a size. Mode i sets
     * the button label and what it does. Any value other than 1 takes the wishlist branch when
     * clicked.
     */
    fun getdata(id: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, i: Int) {

        this.iID = id
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        posZero.clear()

        Volley.newRequestQueue(ctx).add(StringRequest(Request.Method.GET,
                "https://shop.example/panel/api/products/$iID",
                Response.Listener { response ->

                    try {
                        val jsonObject = JSONObject(response.toString())
                        val sizeArray = jsonObject.getJSONArray("Stock")
                        val info = jsonObject.getJSONObject("info")
                        // The product code is kept in cCODE and becomes the top-level code of a
                        // newly created cart in prepareJson.
                        cCODE = info.getString("code")

                        for (j in 0 until sizeArray.length()) {
                            val stcobject = sizeArray.getJSONObject(j)
                            val size = stcobject.getString("size")
                            sizes.add(size)

                            // positions of sizes that are out of stock
                            if (stcobject.getString("count") == "0")
                                posZero.put(j.toString(), j.toString())

                            // Overwritten on every pass, so after the loop sSIZE and pPRICE hold
                            // the last stock entry's size and price.
                            sSIZE = stcobject.getString("size")
                            sizeAndPrice.put(stcobject.getString("size"), stcobject.getString("price"))
                        }
                        pPRICE = sizeAndPrice[sSIZE.toString()]

                        val recyclerSize : RecyclerView = sheetView.findViewById(R.id.recycler)
                        recyclerSize.setOnClickListener { sSIZEDETECT = true }
                        recyclerSize.layoutManager = GridLayoutManager(ctx, 5)
                        // The callback receives the chosen size string; it and the recycler's
                        // click listener are the only places that set sSIZEDETECT to true.
                        recyclerSize.adapter = SizesAdapter(ctx, sizes, posZero) {
                            sSIZE = it
                            pPRICE = sizeAndPrice[sSIZE.toString()]
                            sSIZEDETECT = true
                        }
                        sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE

                        // An empty stock array closes the sheet and shows a toast instead of
                        // offering the add button.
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
                                // listOrder is emptied before a cart build. addToCartList then
                                // refills it from the stored cart, and prepareJson starts from
                                // this empty list.
                                listOrder.clear()
                                val token = preferences.getString("api_token", "no api_token")
                                if (token != "no api_token") {
                                    // A size must have been picked in this sheet, because the
                                    // last-entry default alone does not count.
                                    if (sSIZEDETECT == true) {
                                        val cart = preferences.getString("Cart", "no Cart")
                                        // With an existing stored cart the item is appended at
                                        // once; otherwise the address dialog is shown first to
                                        // collect the data for a new cart.
                                        if (cart != "no Cart") {
                                            cart()
                                            Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show()
                                            bottomSheetDialog.dismiss()
                                        } else cartDialog!!.showIt()
                                    } else Toast.makeText(ctx, "سایز خود را انتخاب کنید", Toast.LENGTH_SHORT).show()
                                } else ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                            } else {
                                wishlistPost()
                                G.toast("به علاقمندی ها اضافه شد")
                                bottomSheetDialog.dismiss()
                            }
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                },
                Response.ErrorListener { }))
    }

    /**
     * Posts product_id and size as multipart form fields with a Bearer token. The request runs on
     * the IO scheduler and its result is observed on the main thread. The response body is ignored
     * and errors are only printed.
     */
    internal fun wishlistPost() {

        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("product_id", iID + "")
                .addFormDataPart("size", sSIZE + "")
                .build()
        val apiToken = "Bearer ${preferences.getString("api_token", "no token")}"

        apiInterface.wish_post(apiToken, body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { responseBody ->

                        },
                        { throwable -> throwable.printStackTrace() })
    }

    /**
     * Deletes the wishlist entry for the current iID. A body containing "Deleted successfully"
     * stays silent, one containing "not found" gets its own toast, and any other body gets a
     * generic error toast. Network errors are ignored.
     */
    private fun wishlistDelete() {
        Volley.newRequestQueue(G.context).add(object : StringRequest(Request.Method.DELETE,
                "https://www.shop.example/panel/api/wihlist/$iID",
                Response.Listener { response ->
                    if (!response.contains("Deleted successfully")) {
                        if (response.contains("not found")) {
                            G.toast("آیدی یافت نشد")
                        } else {
                            G.toast("مشکلی رخ داده است")
                        }
                    }
                },
                Response.ErrorListener { }) {
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                // Unlike wishlistPost, the token here comes from G.preferences, which
                // onCreateViewHolder assigns.
                headers["Authorization"] = "Bearer " + G.preferences.getString("api_token", "no api_token").toString()
                return headers
            }
        })
    }

    /**
     * Appends the current product to the stored cart. It parses the "Cart" JSON, copies its items
     * into listOrder and adds one item with quantity 1 at pPRICE, then writes the result back.
     * pPRICE must parse as an Int and iID must be numeric, or toInt throws.
     */
    private fun addToCartList(): CartReques? {
        val json = preferences.getString("Cart", "no Cart")
        val cartObject = gson?.fromJson(json, CartReques::class.java)
        listOrder.addAll(cartObject!!.orderItems)
        val item = CartReques.OrderItem(iID!!.toInt(), sSIZE!! + "", 1, pPRICE!!.toInt(), linkImg + "", subjectName + "")
        listOrder.add(item)
        // mutableListOf returns an ArrayList on the JVM, which is what lets this cast succeed.
        cartObject.orderItems = listOrder as ArrayList<CartReques.OrderItem>
        editor.putString("Cart", gson!!.toJson(cartObject)).apply()
        mainObject = cartObject
        // The global counter goes up by one per add, and the host gets the new value through calc.
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return mainObject
    }

    /**
     * Builds the first cart when none is stored. It holds one item and one address from the
     * dialog, with the province id from the "cityId" preference (default "0"). The notes text
     * gathers name, phone, city, address, postal code and description, and the result is saved as
     * "Cart". Every !! here needs getdata and the address dialog to have run first.
     */
    private fun prepareJson(): CartReques {
        val orderItem = CartReques.OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!)
        listOrder.add(orderItem)
        val address1 = CartReques.Addres(id = null, address = cartDialog!!.mAddress.toString(), provinceId = preferences.getString("cityId", "0"), postalcode = cartDialog!!.mPostalCode.toString(), city = preferences.getString("city", ""))
        listAddress.clear()
        listAddress.add(address1)
        val cartRequest = CartReques(cCODE!!, cartDialog!!.postType.toString(),
                notes = "  نام و نام خانوادگی :${preferences.getString("name", "no_name")} ${preferences.getString("lastname", "no_lastname")} کد ملی : " +
                        " شماره تلفن : " +
                        " شماره موبایل : ${preferences.getString("phone", "موبایل موجود نیست")} شهر : ${cartDialog!!.mCity} آدرس : ${cartDialog!!.mAddress.toString()} کد پستی : ${cartDialog!!.mPostalCode} توضیحات : ${cartDialog!!.mDescription.toString()}",
                orderItems = listOrder as ArrayList<CartReques.OrderItem>,
                address = listAddress,
                coupon = "",
                typesell = "mobile")
        editor.putString("Cart", gson!!.toJson(cartRequest)).apply()
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return cartRequest
    }

    /**
     * The only entry point for cart writes. It chooses between appending and creating by whether a
     * "Cart" preference exists.
     */
    fun cart(): CartReques {

        return if (preferences.getString("Cart", "no Cart") != "no Cart")
            addToCartList()!!
        else prepareJson()
    }
}
