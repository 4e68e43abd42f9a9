/*
 * Shows a list of ForMen products as cards with name, formatted price, optional discount, image
 * and a wishlist heart. Tapping buy opens a bottom sheet, getdata fetches stock for that product
 * and fills a size grid, and its add button either adds to the cart or to the wishlist. The cart
 * is kept as Gson JSON under "Cart" in the "data" SharedPreferences: cart() appends to it when it
 * exists, otherwise prepareJson builds it from AddressDialog fields. The selected product's state
 * (iID, sSIZE, pPRICE, sizes, cCODE) lives in adapter fields shared by every row, so it reflects
 * the last product fetched or liked.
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
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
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
import com.priremex.palgb.app.G
import com.priremex.palgb.adapters.SizesAdapter
import com.priremex.palgb.dialogs.AddressDialog
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.ForMen
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_main2.view.*
import kotlinx.android.synthetic.main.adapter_new_products.view.*

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Adapter over a fixed product list; ctx supplies preferences, dialogs and activity starts, and
 * must also be the cart-count host.
 */
class FormenAdapter  (val data: List<ForMen>,val ctx: Context): RecyclerView.Adapter<FormenAdapter.ViewHolder>() {
    /**
     * The cast runs at construction, so a context that does not implement CardInterface fails with
     * ClassCastException as soon as the adapter is created.
     */
    private val cardInterface: CardFragment.CardInterface = ctx as CardFragment.CardInterface
    /**
     * getdata appends sizes here without clearing them; the buy listener clears the list before
     * each fetch.
     */
    private var sizes = mutableListOf<CharSequence>()
    /**
     * Keys and values are both the stock index as text, for sizes whose count is "0"; SizesAdapter
     * receives this map.
     */
    private var posZero: MutableMap<String, String> = mutableMapOf()
    private var cCODE: String? = null
    private var pPRICE: String? = null
    private var sSIZE: String? = null
    /**
     * Becomes true only when a size is picked or the size grid is clicked; the add button refuses
     * to add to the cart while it is false.
     */
    private var sSIZEDETECT = false
    private var gson: Gson? = null
    /**
     * Assigned on every bind, so it is set before any click listener or request callback reads it.
     */
    lateinit var preferences : SharedPreferences
    private val apiInterface = APIInterface.create()
    /**
     * Assigned only inside the buy and like click handlers; the cart functions write through it,
     * so they depend on a buy tap having happened first.
     */
    lateinit var editor: SharedPreferences.Editor
    /**
     * Reused across adds: the add button clears it, then addToCartList refills it from the stored
     * cart, and prepareJson appends the new item.
     */
    private var listOrder = mutableListOf< CartReques.OrderItem>()
    private var listAddress = mutableListOf<CartReques.Addres>()
    /**
     * Maps size text to price text; it is never cleared, so a size fetched for a new product
     * overwrites the entry left by an earlier one.
     */
    private var sizeAndPrice = mutableMapOf<String,String>()

    private var iID: String? = null
    private var linkImg: String? = null
    private var subjectName: String? = null
    private var mainObject: CartReques? = null
    private var cartDialog: AddressDialog? = null

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        // Resets the global G.preferences each time a holder is created.
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The lambda captures position, so the click opens ShowActivity for the product that was
        // bound at that position.
        holder.itemView.setOnClickListener {
            ctx.startActivity(Intent(ctx,ShowActivity::class.java).putExtra("id","${data[position].id}"))
        }

        holder.itemView.name.text = ""+ data[position].name
        val finalDecimal = G.getDecimalFormattedString(data[position].price)
        // A formatted price of zero or one character is treated as missing and leaves the price
        // blank.
        if (finalDecimal.length > 1) {
            holder.itemView.price.text = finalDecimal + " " + "تومان "

        } else {
            holder.itemView.price.text = ""

        }

        // A missing discount price ends up in the catch branch and clears the strike-through
        try {
            holder.itemView.off.text = G.getDecimalFormattedString((data[position].discountPrice.toString())) + " " + "تومان "
            holder.itemView.off.setTextColor(Color.parseColor("#990000"))
            // OR adds the strike-through flag to the original price while keeping its other paint
            // flags.
            holder.itemView.price.paintFlags = holder.itemView.price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } catch (e: NullPointerException) {
            holder.itemView.off.text = ""
            holder.itemView.off.setTextColor(Color.RED)
            // AND with the inverted flag removes a strike-through a recycled holder may still
            // carry from an earlier row.
            holder.itemView.price.paintFlags = holder.itemView.price.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        // Backslashes in the stored picture path become forward slashes before the path is
        // appended to the panel URL.
        val link = data[position].mainPicture.replace("\\","/")
        Picasso.get().load("http://priremex.com/panel/$link").resize(500,500).into(holder.itemView.img)

        holder.itemView.buy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
                editor = preferences.edit()
                // A new dialog is made on each buy tap; prepareJson reads its address fields, so
                // it must exist before cart() runs on the no-cart path.
                cartDialog =  AddressDialog(ctx){
                    cart()
                    G.toast("محصول به سبد خرید اضافه شد")
                }
                val mBottomSheetDialog = BottomSheetDialog(ctx)
                val sheetView =
                    (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                        R.layout.activity_main2,
                        null
                    )
                mBottomSheetDialog.setContentView(sheetView)
                // The view f stays visible and the title and add button stay hidden until
                // getdata's response swaps them.
                sheetView.f.visibility = VISIBLE
                sheetView.title.visibility = GONE
                sheetView.add.visibility = GONE
                mBottomSheetDialog.show()
                sizes.clear()

                // Mode 1 makes the sheet's button add to the cart; mode 2 makes it add to the
                // wishlist.
                getdata("${data[position].id}",sheetView,mBottomSheetDialog, link,data[position].name,1)
            }
        })

        //--------------------Wishlist-------------------\\

        val productId = "${data[position].id}"
        preferences =  ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        // Both branches set the icon, so a recycled view never keeps the heart of its previous
        // product.
        if(preferences.getBoolean("like$productId",false)){
            holder.itemView.like.setImageResource(R.drawable.ic_liked)
        }else{
            holder.itemView.like.setImageResource(R.drawable.ic_like_adapter)
        }
        holder.itemView.like.setOnClickListener {

            preferences =  ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // The user counts as logged in when the stored token differs from the "no api_token"
            // default.
            if (preferences.getString("api_token","no api_token")!="no api_token") {
                // wishlistPost sends sSIZE, so a like from the card always sends size "40" and
                // overwrites any size picked in a sheet.
                sSIZE = "40"
                iID = "${data[position].id}"
                // The stored flag decides whether this tap removes or adds, and the flag is
                // flipped after the request is sent.
                if (preferences.getBoolean("like$iID",false)) {
                    wishlistDelete()
                    Toast.makeText(ctx,"از علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show()
                    holder.itemView.like.setImageResource(R.drawable.ic_like_adapter)
                    editor.putBoolean("like$iID",false)
                    editor.apply()

                }else{
                    wishlistPost()
                    Toast.makeText(ctx,"به علاقمندی ها اضافه شد", Toast.LENGTH_SHORT).show()
                    holder.itemView.like.setImageResource(R.drawable.ic_liked)
                    editor.putBoolean("like$iID",true)
                    editor.apply()

                }

            }else{
                G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
            }
        }
        //--------------------Wishlist-------------------\\
    }

    //--------------------Wishlist-------------------\\

    private fun wishlistDelete() {
        // DELETE with iID appended to the path; the reply is matched by text, "Deleted
        // successfully" shows nothing, and network errors are ignored.
        val stringRequest = object : StringRequest(Request.Method.DELETE,
            "https://www.priremex.com/panel/api/wihlist/" + iID,
            Response.Listener { response ->
                if (response.contains("Deleted successfully")) {

                } else if (response.contains("not found")) {
                    G.toast("آیدی یافت نشد")
                } else {
                    G.toast("مشکلی رخ داده است")
                }
            },
            Response.ErrorListener { })
        {
            override fun getHeaders(): kotlin.collections.MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/x-www-form-urlencoded"
                // Token sent as a Bearer header, falling back to the "no api_token" text when none
                // is stored.
                headers["Authorization"] = "Bearer " + preferences.getString("api_token","no api_token")
                return headers
            }

        }
        // A new Volley queue is created for every request.
        Volley.newRequestQueue(ctx).add(stringRequest)
    }

    /**
     * Loads stock for one product and wires the sheet; mode 1 adds to the cart, any other mode
     * adds to the wishlist.
     */
    fun getdata(id: String, sheetView: View, mBottomSheetDialog: BottomSheetDialog, link: String, subject: String, mode: Int) {
        this.iID = id
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = subject
        // posZero is cleared here, but sizes is cleared only by the caller.
        posZero.clear()
        val stringRequest = StringRequest(Request.Method.GET,
            "http://priremex.com/panel/api/products/$iID",
            Response.Listener { response ->
                try {
                    val obj = JSONObject(response.toString())
                    val jsonArray = obj.getJSONArray("Stock")
                    val info = obj.getJSONObject("info")

                    cCODE = info.getString("code")

                    // Example: Stock [{size 40,count 3,price 100},{size 42,count 0,price 120}]
                    // gives sizes [40,42], posZero {"1":"1"}, sSIZE "42" and pPRICE "120".
                    for (i in 0..jsonArray.length() - 1) {
                        val jsonObject = jsonArray.getJSONObject(i)
                        sizes.add(jsonObject.getString("size"))
                        if (jsonObject.getString("count") == "0")
                            posZero[i.toString()] = i.toString()

                        sSIZE = jsonObject.getString("size")
                        sizeAndPrice[jsonObject.getString("size")] = jsonObject.getString("price")
                    }
                     // The default price belongs to the last size in the loop, but sSIZEDETECT
                     // stays false, so the user still has to pick a size.
                     pPRICE = sizeAndPrice["$sSIZE"]

                    sheetView.recycler.setOnClickListener {
                        sSIZEDETECT = true
                    }
                    sheetView.recycler.layoutManager = GridLayoutManager(ctx, 5)
                    sheetView.recycler.adapter =
                        SizesAdapter(ctx, sizes,posZero){
                            sSIZE = it
                            pPRICE = sizeAndPrice["$sSIZE"]
                            sSIZEDETECT = true
                        }
                    sheetView.f.visibility = GONE

                    // No stock entries closes the sheet and shows an out-of-stock message.
                    if (sizes.size>=1){
                        sheetView.add.visibility = VISIBLE
                        sheetView.title.visibility = VISIBLE
                    }else{
                        mBottomSheetDialog.dismiss()
                        G.toast("محصول موجود نمیباشد")
                    }

                    sheetView.requestLayout()
                    if (mode == 1){
                        sheetView.add.text = "افزودن به سبد خرید"
                    }
                    if (mode == 2){
                        sheetView.add.text = "افزودن به علاقمندی ها"
                    }
                    sheetView.add.setOnClickListener {

                        if (mode == 1){
                            // Clearing the list first stops items from an earlier add being
                            // written twice when addToCartList reloads the stored cart.
                            listOrder.clear()


                            if (preferences.getString("api_token","no api_token")!="no api_token"){
                                if (sSIZEDETECT){
                                    // With a stored cart the item is appended at once; without one
                                    // the address dialog opens, and its callback builds the new
                                    // cart.
                                    if (preferences.getString("Cart","no Cart")!="no Cart"){
                                        cart()
                                        Toast.makeText(ctx,"محصول به سبد خرید اضافه شد",Toast.LENGTH_SHORT).show()
                                        mBottomSheetDialog.dismiss()
                                    }else{
                                        cartDialog!!.showIt()
                                    }
                                }else{
                                    Toast.makeText(ctx,"سایز خود را انتخاب کنید",Toast.LENGTH_SHORT).show()
                                }
                            }else{
                                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                            }
                        }else{
                            wishlistPost()
                            G.toast("به علاقمندی ها اضافه شد")
                            mBottomSheetDialog.dismiss()
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed reply only prints the stack trace, and the sheet keeps showing
                    // the loading view.
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { })
        Volley.newRequestQueue(ctx).add(stringRequest)
    }

    /**
     * Posts product_id and size as multipart form fields; a null iID or sSIZE is sent as the text
     * "null".
     */
    fun wishlistPost() {
        val rb = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("product_id", "$iID")
            .addFormDataPart("size", "$sSIZE")
            .build()
        val token = "Bearer ${preferences.getString("api_token", "no token")}"
        val transactionResult = apiInterface.wish_post(token, rb)
        // The request runs on the IO scheduler and results arrive on the main thread; the success
        // body is ignored and errors are only printed.
        transactionResult.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer<ResponseBody> { },
                Consumer<Throwable> { obj -> obj.printStackTrace() }

            )
    }

        //--------------------Wishlist-------------------\\

    private fun addToCartList(): CartReques? {
        // Reads the stored cart; gson is created in getdata, so this must run after a fetch.
        val oldData = preferences.getString("Cart", "no Cart")
        mainObject = gson?.fromJson(oldData, CartReques::class.java)
        // Throws if the stored JSON parses to null.
        listOrder.addAll(mainObject!!.orderItems)
        // Each add is a new item with quantity 1; iID and pPRICE are parsed as Int, so non-numeric
        // text throws NumberFormatException.
        val orderItem = CartReques.OrderItem(
            iID!!.toInt(),sSIZE!! + "", 1,
            pPRICE!!.toInt(), "$linkImg", "$subjectName"
        )
        listOrder.add(orderItem)
        // The cast succeeds because mutableListOf creates an ArrayList on the JVM.
        mainObject!!.orderItems = listOrder as ArrayList<CartReques.OrderItem>

        editor.putString("Cart", gson!!.toJson(mainObject))
        editor.apply()
        // The global cart count goes up by one per add, and the host receives the new total.
        G.cardCount += 1
        cardInterface.calc(G.cardCount)

        return mainObject
    }
    /**
     * Starts a new cart from this item plus a single address, taking cityId (default "0") and city
     * (default "") from preferences.
     */
    private fun prepareJson(): CartReques {
        val orderItem = CartReques.OrderItem(
            iID!!.toInt(), sSIZE!!, 1,
            pPRICE!!.toInt(), linkImg!!, subjectName!!
        )
        listOrder.add(orderItem)
        val addres = CartReques.Addres(
            null,
            "${cartDialog!!.mAddress}",
            preferences.getString("cityId","0"),
            "${cartDialog!!.mPostalCode}",
            preferences.getString("city","")
            )
            listAddress.clear()
            listAddress.add(addres)
            // Combines the product code, the dialog's post type, a descriptive summary line, the
            // items and the address into the top-level cart object.
            val mainObject = CartReques(
                cCODE!!,
                "${cartDialog!!.postType}",
                "  " +
                        "نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " + preferences.getString("lastname","no_lastname") +
                        " کد ملی : " + " شماره تلفن : "  +
                        " شماره موبایل : " + preferences.getString("phone", "موبایل موجود نیست") + " شهر : " +
                        cartDialog!!.mCity +
                        " آدرس : " + "${cartDialog!!.mAddress}" + " کد پستی : " + cartDialog!!.mPostalCode +
                        " توضیحات : " + "${cartDialog!!.mDescription}",
                listOrder as ArrayList<CartReques.OrderItem>,
                 listAddress,
                "",
                "mobile"
            )


            // Stores the new cart, replacing whatever was under "Cart".
            editor.putString("Cart", gson!!.toJson(mainObject))
            editor.apply()
            G.cardCount += 1
            cardInterface.calc(G.cardCount)
            return mainObject
        }
    /**
     * Appends to the stored cart if one exists, otherwise builds a new one, so the first add needs
     * the address dialog filled.
     */
    fun cart(): CartReques {
        return if (preferences.getString("Cart", "no Cart")!="no Cart"){
            addToCartList()!!
        }else{
            prepareJson()
        }
    }

    override fun getItemCount() = data.size

    /**
     * Holds no view fields; rows reach their views through synthetic properties on itemView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
