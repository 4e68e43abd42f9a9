/*
 * Binds product cards in a grid, each with a name, a price or out-of-stock label, an optional
 * discount, an image, a like toggle and a buy button. Buying opens a bottom sheet: getdata fetches
 * the product's stock and fills a size grid, and its add button either stores the item in the cart
 * or posts it to the wishlist. The cart is kept as Gson JSON under the "Cart" preference. cart()
 * appends to that cart when it exists, or otherwise builds a first order from the AddressDialog
 * fields. The size, price, id, image, name and code of the product being bought are held in
 * adapter fields, so the latest getdata call decides what cart() and wishlistPost() send.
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
import android.widget.LinearLayout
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
import com.priremex.palgb.models.Cloth
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

class ClothAdapter(val data: List<Cloth>, val ctx: Context) : RecyclerView.Adapter<ClothAdapter.ViewHolder>() {
    /**
     * Size that cart and wishlist requests send; getdata sets it, the size grid's callback changes
     * it, and the like button sets it to "40".
     */
    private var sSIZE: String? = null
    /**
     * The cast runs at construction, so a context that does not implement
     * CardFragment.CardInterface throws ClassCastException here.
     */
    private val cardInterface = ctx as CardFragment.CardInterface
    /**
     * Size labels shared with SizesAdapter; the buy click clears it before getdata appends the
     * stock sizes.
     */
    private var sizes: MutableList<CharSequence> = ArrayList<CharSequence>()
    /**
     * Stock positions whose count is "0", each mapped to itself as a string, for example "1" to
     * "1" when the second entry is empty.
     */
    private var posZero: MutableMap<String, String> = mutableMapOf()

    /**
     * Maps each size to its price string; getdata and the size callback read pPRICE from it.
     */
    private var sizeAndPrice: MutableMap<String, String> = mutableMapOf()

    /**
     * Becomes true only after a size is picked or the size grid is clicked; adding to the cart is
     * refused while it is false.
     */
    private var sSIZEDETECT: Boolean = false

    private var pPRICE: String? = null
    private var iID: String? = null
    private var gson: Gson? = null
    /**
     * Assigned in onBindViewHolder and again in click handlers before any cart or wishlist method
     * reads it.
     */
    lateinit var preferences: SharedPreferences
    private var mainObject: CartReques? = null
    lateinit var editor: SharedPreferences.Editor
    private var cartDialog: AddressDialog? = null
    private var cCODE: String? = null
    private val apiInterface = APIInterface.create()
    /**
     * Items of the cart being built; addToCartList refills it from the stored cart before
     * appending.
     */
    private var listOrder: MutableList<CartReques.OrderItem> = ArrayList()
    private var listAddress: MutableList<CartReques.Addres> = ArrayList()
    private var linkImg: String? = null
    private var subjectName: String? = null

    /**
     * All listeners capture position i, and the buy and like clicks write the shared adapter
     * fields that the network and cart methods read.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val v = viewHolder.itemView

        v.setOnClickListener {
            ctx.startActivity(Intent(ctx, ShowActivity::class.java).putExtra("id", data[i].id.toString()))
        }
        v.findViewById<TextView>(R.id.name).text = "" + data[i].name

        val decimalFormattedString = G.getDecimalFormattedString(data[i].price)

        // A formatted price of one character or less shows the out-of-stock label in dark red
        // instead of the price.
        if (decimalFormattedString.length > 1) {

            v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
            v.findViewById<TextView>(R.id.price).text = decimalFormattedString + " تومان "
        } else {
            v.findViewById<TextView>(R.id.price).text = " ناموجود "
            v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#990000"))
        }
            // Because rows are recycled, both branches set the strike-through flag explicitly
            // rather than leaving a previous row's state.
            try {

                v.findViewById<TextView>(R.id.off).text =
                    "" + G.getDecimalFormattedString(data[i].discountPrice) + " تومان "
                v.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
                // A shown discount strikes through the regular price by OR-ing
                // STRIKE_THRU_TEXT_FLAG into the paint flags.
                v.findViewById<TextView>(R.id.price).setPaintFlags(v.findViewById<TextView>(R.id.price).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
            } catch (e: NullPointerException) {
                v.findViewById<TextView>(R.id.off).text = ""
                v.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                // AND with the inverted flag clears only the strike-through bit and keeps the
                // other paint flags.
                v.findViewById<TextView>(R.id.price).setPaintFlags(v.findViewById<TextView>(R.id.price).getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())

            }

        

        // Backslashes in the stored picture path become forward slashes so the path can be
        // appended to the image URL.
        var linkImg= data[i].mainPicture.replace("\\", "/")
        (v.findViewById<ImageView>(R.id.img).layoutParams as LinearLayout.LayoutParams).width = G.width / 2
        (v.findViewById<ImageView>(R.id.img).layoutParams as LinearLayout.LayoutParams).height = G.width / 2
        Picasso.get().load("http://store.example/panel/" + linkImg).resize(500, 500).into(
            v.findViewById<ImageView>(R.id.img)
        )
        v.findViewById<TextView>(R.id.buy).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // The dialog's callback runs cart() once an address has been entered; the add button
            // opens it only when no cart exists yet.
            cartDialog = AddressDialog(ctx) {
                cart()
                G.toast("محصول به سبد خرید اضافه شد")
            }
            var bottomSheetDialog: BottomSheetDialog = BottomSheetDialog(ctx)
            var sheetView: View = (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.activity_main2,
                    null
                )
             bottomSheetDialog.setContentView(sheetView)
            // The progress bar stays visible and the title and add button stay hidden until
            // getdata's response fills the sheet.
            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
           sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
            bottomSheetDialog.show()
            sizes.clear()
            // Mode 1 labels and wires the add button for the cart; any other mode posts to the
            // wishlist.
            getdata(data[i].id.toString(),sheetView,bottomSheetDialog,linkImg,data[i].name,1)
        }

        val productId = data[i].id.toString()
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)

        // Like state is kept locally per product under "like" plus the id, so the icon reflects
        // earlier taps.
        if (preferences.getBoolean("like" + productId, false)) {

            v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        } else {
            v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)

        }
        v.findViewById<ImageView>(R.id.like).setOnClickListener {

            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()

            // "no api_token" is the default meaning no login; without a token the user is sent to
            // LoginActivity.
            if (preferences.getString("api_token", "no api_token") != "no api_token") {

                sSIZE = "40"
                iID = data[i].id.toString()
                // The local flag decides whether to send a delete or a post; the flag and icon
                // change right away without waiting for the server.
                if (preferences.getBoolean("like" + iID, false)) {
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


    private fun wishlistDelete() {

        // A DELETE for product iID; a body without "Deleted successfully" shows a not-found toast
        // or a general error toast, and network errors are ignored.
        val mStringRequest: StringRequest = object : StringRequest(
            Request.Method.DELETE,
            "https://www.store.example/panel/api/wihlist/" + iID,
            Response.Listener { response ->
                if (!response.toString().contains("Deleted successfully")) {
                    if (response.toString().contains("not found")) {
                        G.toast("آیدی یافت نشد")

                    } else {
                        G.toast("مشکلی رخ داده است")
                    }
                }
            },
            Response.ErrorListener {

            }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> =
                    HashMap()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                // The token comes from G.preferences rather than this adapter's preferences field.
                params["Authorization"] =
                    "Bearer " + G.preferences.getString("api_token", "no api_token").toString()
                return params
            }


        }
        // A new Volley queue is created for every delete.
        val mRequestQueue =
            Volley.newRequestQueue(G.context)


        mRequestQueue.add(mStringRequest)


    }


    /**
     * Parameter i is the mode, 1 for cart and 2 for wishlist; the loop variable i inside the
     * response shadows it only within the loop.
     */
    fun getdata(id: String,sheetView: View,bottomSheetDialog: BottomSheetDialog, link: String, name: String,i:Int) {
        iID=id
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        // posZero and the detection flag are reset so a new sheet doesn't inherit the last
        // product's state; sizeAndPrice is not cleared.
        posZero.clear()
        Volley.newRequestQueue (ctx) .add (
            StringRequest (Request.Method.GET, "http://store.example/panel/api/products/"+iID, Response.Listener <String> { response ->
                try {


                    val obj = JSONObject(response.toString())
                    val stockInf = obj.getJSONArray("Stock")
                    val info = obj.getJSONObject("info")

                    // The product code is kept for prepareJson, which puts it in a new cart.
                    cCODE= info.getString("code")

                    for (i in 0 until stockInf.length()) {


                        val item = stockInf.getJSONObject(i)
                        sizes.add(item.getString("size"))
                        if (item.getString("count")=="0"){
                            posZero.put(i.toString(),i.toString())

                        }
                        // After the loop, sSIZE and pPRICE hold the last stock entry as a default;
                        // for sizes "38" then "40", sSIZE is "40" with that size's price.
                        sSIZE = item.getString("size")
                        sizeAndPrice.put(item.getString("size"), item.getString("price"))

                    }
                    pPRICE = sizeAndPrice[sSIZE.toString()]
                    var recyclerView = sheetView.findViewById<RecyclerView>(R.id.recycler)
                    recyclerView.setOnClickListener {
                        sSIZEDETECT = true
                    }
                    recyclerView.layoutManager = GridLayoutManager(ctx, 5)



                    // Picking a size updates sSIZE, looks up its price and marks a size as chosen.
                    val adapter = SizesAdapter(ctx, sizes,posZero) { n: String ->
                        sSIZE = n
                        pPRICE = sizeAndPrice.get(sSIZE.toString())
                        sSIZEDETECT = true


                    }
                    recyclerView.adapter = adapter
                    sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                    // An empty Stock array dismisses the sheet and shows a toast instead of
                    // revealing the add button.
                    if (sizes.size >= 1) {
                        sheetView.findViewById<Button>(R.id.add).visibility = View.VISIBLE
                        sheetView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                    }else{
                        bottomSheetDialog.dismiss()
                        G.toast("محصول موجود نمیباشد")
                    }
                    sheetView.requestLayout()

                    if (i==1) {
                        sheetView.findViewById<Button>(R.id.add).text = "افزودن به سبد خرید"
                    }
                    if (i==2) {
                        sheetView.findViewById<Button>(R.id.add).text = "افزودن به علاقمندی ها"
                    }
                    sheetView.findViewById<Button>(R.id.add).setOnClickListener {

                        // The listener checks i only after the loop has ended, so i here is the
                        // mode parameter.
                        if (i==1) {
                            // Cleared so addToCartList can refill it from the stored cart without
                            // duplicating items from an earlier add.
                            listOrder.clear()
                            if (preferences.getString(
                                    "api_token",
                                    "no api_token"
                                ) != "no api_token"
                            ) {

                                if (sSIZEDETECT) {


                                    // With a stored cart the item is appended at once; without
                                    // one, the address dialog gathers data first and its callback
                                    // calls cart().
                                    if (preferences.getString("Cart", "no Cart") != "no Cart") {
                                        cart()

                                        Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show()

                                        bottomSheetDialog.dismiss()
                                    } else {

                                        cartDialog!!.showIt()
                                    }
                                } else
                                    Toast.makeText(ctx, "سایز خود را انتخاب کنید", Toast.LENGTH_SHORT)
                                        .show()

                            } else
                                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                        }else{
                            wishlistPost()
                            G.toast("به علاقمندی ها اضافه شد")
                            bottomSheetDialog.dismiss()
                        }
                    }

                } catch (e: JSONException) {

                    // Parse errors are only printed, and the sheet keeps whatever visibility it
                    // had when parsing stopped.
                    e.printStackTrace()


                }
            },
                Response.ErrorListener { })
        )


    }

    /**
     * Reads the stored cart, copies its items into listOrder, appends one item of quantity 1, and
     * stores the result back. It throws if the stored JSON does not parse or if pPRICE is not an
     * integer string.
     */
    private fun addToCartList(): CartReques? {

        val jsonCart = preferences.getString("Cart", "no Cart")
        val obj = gson?.fromJson(jsonCart, CartReques::class.java)
        listOrder.addAll(obj!!.orderItems)

        listOrder.add(
            CartReques.OrderItem(
                iID!!.toInt(),
                "" + sSIZE!!, 1, pPRICE!!.toInt(), linkImg + "", subjectName + ""
            )
        )
        obj.orderItems = listOrder as ArrayList<CartReques.OrderItem>

        editor.putString("Cart", gson!!.toJson(obj))
        editor.apply()
        mainObject = obj
        // The global item count rises by one per add and is pushed to the host through calc.
        G.cardCount++
        cardInterface.calc(G.cardCount)
        return mainObject
    }

    /**
     * Builds the first cart with one item, one address from the dialog plus the stored city id and
     * city, and a description string made from the stored name, lastname and phone and the dialog
     * fields. It requires cCODE from getdata and a cartDialog that has been filled in.
     */
    private fun prepareJson(): CartReques {
        listOrder.add(
            CartReques.OrderItem(
                iID!!.toInt(),
                sSIZE!!,
                1,
                pPRICE!!.toInt(),
                linkImg!!, subjectName!!
            )
        )


        listAddress.clear()


        listAddress.add(
            CartReques.Addres(
                null, cartDialog!!.mAddress.toString(),
                preferences.getString("cityId", "0"),
                cartDialog!!.mPostalCode.toString(),
                preferences.getString("city", "")
            )
        )

        val description =
            "  نام و نام خانوادگی :${preferences.getString("name", "no_name")} ${preferences.getString("lastname", "no_lastname")} کد ملی :  شماره تلفن :  شماره موبایل : ${preferences.getString(
                "phone",
                "موبایل موجود نیست"
            )} شهر : ${cartDialog!!.mCity} آدرس : ${cartDialog!!.mAddress} کد پستی : ${cartDialog!!.mPostalCode} توضیحات : ${cartDialog!!.mDescription}"

        val cart = CartReques(
            cCODE!!,
            "${cartDialog!!.postType}",
            description,
            listOrder as ArrayList<CartReques.OrderItem>,
            listAddress,
            "",
            "mobile"
        )
        // Saving under "Cart" makes later adds go through addToCartList.
        editor.putString("Cart", gson!!.toJson(cart))
        editor.apply()


        G.cardCount++
        cardInterface.calc(G.cardCount)
        return cart
    }

    /**
     * The "no Cart" default marks a missing cart and chooses between prepareJson and
     * addToCartList.
     */
    fun cart(): CartReques {
        return if (preferences.getString("Cart", "no Cart") != "no Cart")
            addToCartList()!!
        else

            prepareJson()

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.adapter_new_products, viewGroup, false)
        return ViewHolder(v)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun getItemCount() = data.size
    /**
     * Posts product_id and size as multipart form fields with the bearer token; the request runs
     * on the io scheduler, success is ignored and errors are only printed.
     */
    private fun wishlistPost() {
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("product_id", iID + "")
            .addFormDataPart("size", sSIZE + "")
            .build()
        val apiToken = "Bearer ${preferences.getString("api_token", "no token")}"

        apiInterface.wish_post(apiToken, requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
            }, { throwable ->
                throwable.printStackTrace()
            })
    }
}
