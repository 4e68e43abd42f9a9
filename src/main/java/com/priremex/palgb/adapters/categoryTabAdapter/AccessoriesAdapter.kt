/*
 * Shows a grid of product cards with the name, a formatted price, an optional struck-through
 * discount, an image and a like heart, and opens a details screen when a card is tapped. The buy
 * button opens a bottom sheet, loads the product's stock with Volley and offers its sizes through
 * a nested SizesAdapter grid. The chosen id, size, price, code, image and name live in
 * adapter-level fields that getdata, wishlistPost and the cart builders all share, so the sheet or
 * like click that ran last decides what they send. cart() either appends to the JSON cart kept in
 * SharedPreferences under "Cart" or, when there is none, builds a new CartReques from the
 * AddressDialog's fields.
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
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.NewProducts
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody

import org.json.JSONException
import org.json.JSONObject

import java.util.ArrayList
import java.util.HashMap

/**
 * Reads each row from data by adapter position; ctx is used to start activities, read preferences,
 * create Volley queues and build dialogs.
 */
class AccessoriesAdapter(val data: List<NewProducts>, private val ctx: Context) :
    RecyclerView.Adapter<AccessoriesAdapter.ViewHolder>() {

    /**
     * Holds no view references, so every bind looks its views up again with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    private var linkImg: String? = null
    private var subjectName: String? = null
    private var gson: Gson? = null
    /**
     * Size labels for the sheet now open; the buy handler clears it before getdata appends, so
     * reopening a sheet does not duplicate sizes.
     */
    private var sizes = mutableListOf<CharSequence>()
    /**
     * Marks out-of-stock sizes: both key and value are the stock index as a string, for entries
     * whose count is "0". It is handed to SizesAdapter.
     */
    private var posZero = mutableMapOf<String, String>()
    /**
     * Assigned on every bind and in the click handlers; the cart and wishlist methods read it
     * without assigning it.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Assigned only in the buy and like handlers, so addToCartList and prepareJson need one of
     * those to have run first.
     */
    lateinit var editor: SharedPreferences.Editor

    /**
     * Selected size; once stock loads it holds the last stock entry's size until the user picks
     * another one.
     */
    private var sSIZE: String? = null
    /**
     * Stays false until a size is picked in SizesAdapter, and the cart-mode add button refuses to
     * proceed while it is false.
     */
    private var sSIZEDETECT = false
    private var pPRICE: String? = null
    private var iID: String? = null
    private lateinit var mainObject: CartReques
    private val apiInterface = APIInterface.Factory.create()
    private var cartDialog: AddressDialog? = null
    /**
     * Items for the cart being built; the cart-mode add button clears it before each add.
     */
    private var listOrder = ArrayList<CartReques.OrderItem>()
    private var listAddress = ArrayList<CartReques.Addres>()
    /**
     * Product code from the "info" object; prepareJson asserts it is non-null.
     */
    private var cCODE: String? = null
    /**
     * Maps each size to its price string. It is never cleared, so entries from earlier products
     * stay and a repeated size key overwrites the old one.
     */
    private var sizeAndPrice = mutableMapOf<String, String>()

    /**
     * The second parameter is RecyclerView's view type, even though it is named position; every
     * row uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(v)

    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {


        val v = holder.itemView
        // The tap opens ShowActivity with the product id passed as the string extra "id".
        v.setOnClickListener {

            ctx.startActivity(
                Intent(ctx, ShowActivity::class.java)
                    .putExtra("id", data[position].id.toString())
            )
        }

        try {
            v.findViewById<TextView>(R.id.name).text = ("" + data[position].name)
        } catch (e: NullPointerException) {
            e.stackTrace
        }

        try {

            // A formatted price of one character or fewer is treated as unavailable: it is shown
            // in dark red text instead of the price with its currency suffix.
            val price = G.getDecimalFormattedString(data[position].price)
            if (price.length > 1) {
                v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
                v.findViewById<TextView>(R.id.price).text =
                    price + " تومان "
            } else {
                v.findViewById<TextView>(R.id.price).text = " ناموجود "
                v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#990000"))

            }
        } catch (e: NullPointerException) {
        }


        try {

            // A discount longer than one character is shown in red and strikes through the regular
            // price. Otherwise the strike flag is cleared, because recycled rows keep the paint
            // flags of the product they showed before.
            val discount = G.getDecimalFormattedString(data[position].discount_price)
            if (discount.length > 1) {
                v.findViewById<TextView>(R.id.off).text =
                    discount + " تومان "
                v.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))

                v.findViewById<TextView>(R.id.price).paintFlags =
                    v.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                v.findViewById<TextView>(R.id.off).text = ""
                v.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                v.findViewById<TextView>(R.id.price).paintFlags =
                    v.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()

            }
        } catch (e: NullPointerException) {
            // Resets the discount view and the strike flag in the same way, so a recycled row does
            // not keep an earlier product's discount.
            v.findViewById<TextView>(R.id.off).text = ""
            v.findViewById<TextView>(R.id.off).setTextColor(Color.RED)

            v.findViewById<TextView>(R.id.price).paintFlags =
                v.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }


        var main_picture = data[position].main_picture
        // Backslashes in the stored path become forward slashes so the path forms a valid URL;
        // Picasso scales the image to 500x500.
        main_picture = main_picture.replace("\\", "/")
        Picasso.get().load("http://store.example/panel/$main_picture").resize(500, 500)
            .into(v.findViewById<ImageView>(R.id.img))

        v.findViewById<TextView>(R.id.buy).setOnClickListener {
            // Sets preferences and editor here because the cart path, reached from the sheet,
            // writes through editor.
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)

            editor = preferences.edit()

            // A new AddressDialog is made on every buy click; its callback runs cart() and is only
            // reached when no stored cart exists yet.
            cartDialog = AddressDialog(ctx) {
                cart()
                G.toast("محصول به سبد خرید اضافه شد")

            }

            val bottomSheetDialog = BottomSheetDialog(ctx)
            val sheetView =
                (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.activity_main2,
                    null
                )

            bottomSheetDialog.setContentView(sheetView)




            // Shows the progress bar and hides the title and add button until getdata has the
            // stock.
            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE


            sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE

            bottomSheetDialog.show()

            sizes.clear()
            // Mode 1 sets the sheet's button up for adding to the cart instead of the wishlist.
            getdata(data[position].id.toString(), sheetView, bottomSheetDialog, main_picture, data[position].name, 1)


        }


        // Binding leaves iID to the open sheet; the like handler sets it at click time.
        val productId = data[position].id.toString()
        // The liked state is a boolean stored under "like" plus the product id and is read on each
        // bind to choose the heart icon.
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)

        if (preferences.getBoolean(
                "like$productId",
                false
            )
        ) v.findViewById<ImageView>(R.id.like).setImageResource(
            R.drawable.ic_liked
        ) else v.findViewById<ImageView>(R.id.like).setImageResource(
            R.drawable.ic_like_adapter
        )
        v.findViewById<ImageView>(R.id.like).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)

            editor = preferences.edit()






            // The "no api_token" default means no login; in that case the user is sent to
            // LoginActivity.
            if (preferences.getString("api_token", "no api_token") != "no api_token") {


                // Both wishlist calls read the shared fields, so the fixed size and this row's id
                // must be set before them.
                sSIZE = "40"
                iID = data[position].id.toString()

                // The stored flag and the icon change as soon as the request is sent, without
                // waiting for the server's reply.
                if (preferences.getBoolean("like$iID", false)) {
                    wishlistDelete()
                    G.toast("از علاقمندی ها حذف شد")
                    v.findViewById<ImageView>(R.id.like).setImageResource(
                        R.drawable.ic_like_adapter
                    )
                    editor.putBoolean("like$iID", false)
                    editor.apply()

                } else {
                    wishlistPost()
                    G.toast("به علاقمندی ها اضافه شد")
                    v.findViewById<ImageView>(R.id.like).setImageResource(
                        R.drawable.ic_liked
                    )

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
     * Resets the per-product state and requests the product JSON, which must hold a "Stock" array
     * of size/count/price objects and an "info" object with "code". For example, stock [{size
     * "38", count "0"}, {size "40", count "2"}] gives sizes [38, 40], posZero {"0":"0"}, sSIZE
     * "40" and pPRICE set to the price of 40.
     */
    fun getdata(
        id: String,
        sheetView: View,
        bottomSheetDialog: BottomSheetDialog,
        link: String,
        name: String,
        mode: Int
    ) {

        iID = id
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        // Only posZero is cleared here; sizes must already be cleared by the caller so that its
        // indexes match the keys in posZero.
        posZero.clear()

        Volley.newRequestQueue(ctx).add(StringRequest(
            Request.Method.GET,
            "https://store.example/panel/api/products/$iID",
            Response.Listener { s ->

                try {
                    val json = JSONObject(s)
                    val jsonarray = json.getJSONArray("Stock")
                    val jsonObject = json.getJSONObject("info")
                    cCODE = jsonObject.getString("code")

                    for (i in 0 until jsonarray.length()) {
                        val obj = jsonarray.getJSONObject(i)
                        val siz = obj.getString("size")
                        sizes.add(siz)
                        if (obj.getString("count") == "0") posZero[i.toString()] = i.toString()
                        sSIZE = obj.getString("size")
                        sizeAndPrice[obj.getString("size")] = obj.getString("price")
                    }

                    // The default price is that of the last stock size, so pPRICE is set even
                    // before a size is picked, while sSIZEDETECT remains false.
                    pPRICE = sizeAndPrice[sSIZE.toString()]

                    val recyclerView = sheetView.findViewById<RecyclerView>(R.id.recycler)


                    recyclerView.setOnClickListener {
                        sSIZEDETECT = true
                    }
                    recyclerView.layoutManager = GridLayoutManager(ctx, 5)
                    // SizesAdapter passes back the chosen label, which selects that size and its
                    // price and marks that a choice was made.
                    val sizesAdapter = SizesAdapter(ctx, sizes, posZero) {
                        sSIZE = it
                        pPRICE = sizeAndPrice[sSIZE.toString()]
                        sSIZEDETECT = true
                    }
                    recyclerView.adapter = sizesAdapter

                    sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                    // An empty stock list closes the sheet with a toast, so the add button never
                    // shows.
                    if (sizes.size >= 1) {
                        sheetView.findViewById<Button>(R.id.add).visibility = View.VISIBLE
                        sheetView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
                    } else {
                        bottomSheetDialog.dismiss()
                        G.toast("محصول موجود نمیباشد")
                    }
                    sheetView.requestLayout()


                    if (mode == 1) sheetView.findViewById<Button>(R.id.add).text = "افزودن به سبد خرید"
                    if (mode == 2) sheetView.findViewById<Button>(R.id.add).text = "افزودن به علاقمندی ها"

                    // In cart mode this needs a login and a chosen size. If a stored "Cart"
                    // exists, the item is appended right away; otherwise the address dialog opens
                    // and its callback builds the first cart.
                    sheetView.findViewById<Button>(R.id.add).setOnClickListener {
                        if (mode == 1) {
                            listOrder.clear()
                            if (preferences.getString(
                                    "api_token",
                                    "no api_token"
                                ) != "no api_token"
                            ) {
                                if (sSIZEDETECT) {
                                    if (preferences.getString("Cart", "no Cart") != "no Cart") {
                                        cart()
                                        G.toast("محصول به سبد خرید اضافه شد")
                                        bottomSheetDialog.dismiss()
                                    } else {
                                        // cartDialog was assigned by the same buy click that
                                        // started this getdata call.
                                        cartDialog!!.showIt()
                                    }
                                } else Toast.makeText(
                                    ctx,
                                    "سایز خود را انتخاب کنید",
                                    Toast.LENGTH_SHORT
                                ).show()


                            } else {
                                G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                                ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                            }
                        } else {
                            // Wishlist mode needs no size choice and sends the current sSIZE,
                            // which by default is the last stock size.
                            if (preferences.getString(
                                    "api_token",
                                    "no api_token"
                                ) != "no api_token"
                            ) {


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
            },
            Response.ErrorListener { }) )

    }

    /**
     * Posts product_id and size as multipart form fields with a bearer token. The request runs on
     * the io scheduler and delivers to the main thread; success is ignored and errors are printed.
     */
    fun wishlistPost() {


        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("product_id", "$iID")

            .addFormDataPart("size", "$sSIZE")
            .build()

        apiInterface.wish_post("Bearer ${preferences.getString("api_token", "no token")}", requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer { }, Consumer { Throwable -> Throwable.printStackTrace() })


    }

    /**
     * Sends a DELETE for iID and tells apart the replies by their text: the success text shows
     * nothing, "not found" shows one toast and any other reply shows a general error toast.
     */
    private fun wishlistDelete() {
        Volley.newRequestQueue(ctx)
            .add(object : StringRequest(
                Method.DELETE,
                "https://www.store.example/panel/api/wihlist/$iID",
                Response.Listener { s ->

                    if (s.contains("Deleted successfully")) {
                    } else if (s.contains("not found")) {
                        G.toast("آیدی یافت نشد")
                    } else {
                        G.toast("مشکلی رخ داده است")
                    }
                },
                Response.ErrorListener { }) {


                // Overrides the headers so the DELETE carries the bearer token read from
                // preferences.
                override fun getHeaders(): MutableMap<String, String> {
                    val map = HashMap<String, String>()
                    map["Content-Type"] = "application/x-www-form-urlencoded"
                    map["Authorization"] =
                        "Bearer " + preferences.getString("api_token", "no api_token")
                    return map
                }
            })
    }

    /**
     * Parses the stored cart, copies its items into listOrder, appends the current product with
     * quantity 1 and saves the result back under "Cart". For example, a stored cart of 2 items is
     * saved with 3. iID and pPRICE must parse as Int, otherwise toInt throws.
     */
    private fun addToCartList(): CartReques {


        val jsonCart = preferences.getString("Cart", "no Cart")
        val cart = gson!!.fromJson(jsonCart, CartReques::class.java)
        listOrder.addAll(cart.orderItems)
        listOrder.add(
            CartReques.OrderItem(
                iID!!.toInt(),
                sSIZE!! + "",
                1,
                pPRICE!!.toInt(),
                linkImg + "",
                subjectName + ""
            )
        )
        cart.orderItems = listOrder
        editor.putString("Cart", gson!!.toJson(cart))
        editor.apply()
        // Keeps the last built cart in mainObject, which is also returned.
        mainObject = cart

        return mainObject
    }

    /**
     * Builds the first cart: the current item, one address taken from the dialog plus the stored
     * cityId and city, and a readable summary made from the stored name and phone and the dialog's
     * fields. It is saved under "Cart" so later adds take the append path.
     */
    private fun prepareJson(): CartReques {


        listOrder.add(
            CartReques.OrderItem(
                iID!!.toInt(),
                sSIZE!!,
                1,
                pPRICE!!.toInt(),
                linkImg!!,
                subjectName!!
            )
        )
        listAddress.clear()
        listAddress.add(CartReques.Addres(
                null,
                cartDialog!!.mAddress.toString(),
                preferences.getString("cityId", "0"),
                cartDialog!!.mPostalCode.toString(),
                preferences.getString("city", ""))
        )




        // Arguments in order: product code, post type from the dialog, the summary text, items,
        // addresses, an empty string and "mobile".
        val cartRequest = CartReques(
                cCODE!!,
                cartDialog!!.postType.toString(),
                "  نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " + preferences.getString(
                    "lastname",
                    "no_lastname"
                ) +
                        " کد ملی : " + " شماره تلفن : " + " شماره موبایل : " + preferences.getString(
                    "phone",
                    "موبایل موجود نیست"
                ) + " " +
                        "شهر : " + cartDialog!!.mCity + " آدرس : " + cartDialog!!.mAddress.toString() + " کد پستی : " + cartDialog!!.mPostalCode + " توضیحات : " + cartDialog!!.mDescription.toString(),
                listOrder,
                listAddress,
                "",
                "mobile")

        editor.putString("Cart", gson!!.toJson(cartRequest))
        editor.apply()

        return cartRequest
    }

    /**
     * Picks the path by whether "Cart" is stored. Both paths only write to preferences and return
     * the cart; neither sends anything over the network.
     */
    fun cart(): CartReques {
        if(preferences.getString("Cart", "no Cart") != "no Cart") {
           return addToCartList()
            } else  {

            return prepareJson()

        }
        }

}
