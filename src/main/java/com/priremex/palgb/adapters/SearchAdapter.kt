/*
 * Shows search results as product cards: an image, the name, the price with an optional
 * struck-through discount, a wish toggle and a buy button. Buy opens a bottom sheet. getdata then
 * loads the product's stock over Volley, fills a size grid through SizesAdapter and wires the
 * sheet's add button. The add button either appends to the cart JSON kept under "Cart" in the
 * "data" preferences or, when no cart is stored yet, opens an AddressDialog whose callback builds
 * a new cart. The adapter-level fields iID, sSIZE, pPRICE, cCODE, linkImg and subjectName hold the
 * product currently being acted on. They must be set before cart, wishlistPost or wishlistDelete
 * read them.
 */
package com.priremex.palgb.adapters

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

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.activitys.LoginActivity
import com.priremex.palgb.activitys.ShowActivity
import com.priremex.palgb.app.G
import com.priremex.palgb.dialogs.AddressDialog
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.SearchModel
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * data is indexed by adapter position on every bind. The init block casts ctx to CardInterface, so
 * a context that doesn't implement it fails with ClassCastException when the adapter is
 * constructed.
 */
class SearchAdapter(val data: List<SearchModel>, val ctx: Context) : RecyclerView.Adapter<SearchAdapter.ViewHolder>() {


    /**
     * editor is assigned only inside the buy and like click handlers, so the cart and wish paths
     * rely on one of those clicks having run first.
     */
    lateinit var editor: SharedPreferences.Editor
    /**
     * Reassigned on every bind, so it is always initialised before any click listener reads it.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Size labels of the product in the open sheet; the buy click clears it and getdata appends to
     * it.
     */
    private var sizes: MutableList<CharSequence> = ArrayList()
    /**
     * Positions of sizes whose stock count is "0", stored as string key and equal string value,
     * which SizesAdapter receives to mark those sizes.
     */
    private var posZero = mutableMapOf<String, String>()
    private var gson: Gson? = null
    /**
     * Maps a size label to its price string; getdata fills it and the size callback reads it to
     * set pPRICE.
     */
    private var sizeAndPrice = mutableMapOf<String, String>()
    private val apiInterface: APIInterface = APIInterface.Factory.create()
    /**
     * Rebuilt on each buy click; its callback runs cart() once the user has entered an address.
     */
    private var cartDialog: AddressDialog? = null
    /**
     * Product code from the response's "info" object, used as the first argument of a new
     * CartReques.
     */
    private var cCODE: String? = null
    /**
     * Items of the cart being written; it is cleared on each mode-1 add click before cart() fills
     * it.
     */
    private var listOrder: MutableList<CartReques.OrderItem> = ArrayList()
    private var listAddress: MutableList<CartReques.Addres> = ArrayList()
    private var linkImg: String? = null
    private var mainObject: CartReques? = null
    /**
     * Set to true only when a size is picked, and add-to-cart refuses to proceed while it is
     * false.
     */
    private var sSIZEDETECT: Boolean = false
    private var pPRICE: String? = null
    private var sSIZE: String? = null
    private var subjectName: String? = null
    private var iID: String? = null
    private var cardInterface: CardFragment.CardInterface

    init {
        Log.e("before", "cast ex")
        // the hosting context must implement CardInterface
        cardInterface = ctx as CardFragment.CardInterface
    }


    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        Log.e("lifeadapter", "1")
        viewHolder.itemView.setOnClickListener {
            ctx.startActivity(Intent(ctx, ShowActivity::class.java)
                    .putExtra("id", data[position].id.toString()))
        }
        // Turns backslash separators into slashes, so a path like uploads\p1.jpg becomes
        // uploads/p1.jpg. The same value is later stored as the cart item's image link.
        val picture = data[position].mainPicture.replace("\\", "/")
        val url = "http://store.example/panel/" + picture
        val imageView = viewHolder.itemView.findViewById<ImageView>(R.id.img)
        Picasso.get().load(url).resize(500, 500).into(imageView)
        viewHolder.itemView.findViewById<TextView>(R.id.name).text = data[position].name + ""

        try {
            // A price string containing "null" shows a placeholder instead of being formatted.
            if (!data[position].price.contains("null")) {
                val formattedPrice = G.getDecimalFormattedString(data[position].price)
                // A formatted result of at most one character, such as a single digit, is treated
                // as unavailable and shown in red.
                if (formattedPrice.length > 1) {
                    viewHolder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
                    viewHolder.itemView.findViewById<TextView>(R.id.price).text = "$formattedPrice تومان "

                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.price).text = "ناموجود"
                    viewHolder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#ff0000"))
                }
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.price).text = "..."
            }
            try {
                val formattedDiscount = G.getDecimalFormattedString("${data[position].discountPrice}")

                // Strike-through is added when a discount is shown and removed otherwise. Rows are
                // recycled, so a flag left from an earlier item must be cleared explicitly.
                if (formattedDiscount.length > 1) {
                    viewHolder.itemView.findViewById<TextView>(R.id.off).text = "$formattedDiscount تومان "
                    viewHolder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
                    viewHolder.itemView.findViewById<TextView>(R.id.price).setPaintFlags(viewHolder.itemView.findViewById<TextView>(R.id.price).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.off).text = ""
                    viewHolder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                    viewHolder.itemView.findViewById<TextView>(R.id.price).setPaintFlags(viewHolder.itemView.findViewById<TextView>(R.id.price).getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())

                }
            } catch (e: NullPointerException) {
                viewHolder.itemView.findViewById<TextView>(R.id.off).text = ""
                viewHolder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                viewHolder.itemView.findViewById<TextView>(R.id.price).setPaintFlags(viewHolder.itemView.findViewById<TextView>(R.id.price).getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())
            }

        } catch (e: Exception) {
            viewHolder.itemView.findViewById<TextView>(R.id.price).text = "قیمت : بزودی"
            viewHolder.itemView.findViewById<TextView>(R.id.off).text = ""
        }


        // Opens the sheet with the spinner visible and the title and add button hidden; getdata
        // reveals them when its response arrives. Mode 1 makes the add button a cart action.
        viewHolder.itemView.findViewById<TextView>(R.id.buy).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            val sheetView: View
            val mBottomSheetDialog = BottomSheetDialog(ctx)
            sheetView = ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE).let {
                it as LayoutInflater
            }.inflate(R.layout.activity_main2, null)
            mBottomSheetDialog.setContentView(sheetView)
            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
            sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
            mBottomSheetDialog.show()
            // getdata appends sizes, so the list is emptied first to avoid mixing in an earlier
            // product's sizes.
            sizes.clear()
            getdata(data[position].id.toString(), sheetView, mBottomSheetDialog, picture, data[position].name, 1)
            // Created after getdata is queued but before its response can arrive, so the dialog
            // exists by the time the add button can be clicked.
            cartDialog = AddressDialog(ctx) {
                cart()
                G.toast("محصول به سبد خرید اضافه شد")

            }
        }

        val productId = data[position].id.toString()
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        Log.e("likeeee*", "${preferences.getBoolean("like$productId", false)}" + "   $productId")
        // The liked state is a per-product boolean stored as "like" plus the id. It is read on
        // every bind because views are recycled.
        if (preferences.getBoolean("like$productId", false)) {
            viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
        }
        viewHolder.itemView.findViewById<ImageView>(R.id.like).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // A missing token comes back as the sentinel default, meaning the user is not logged
            // in.
            if (preferences.getString("api_token", "no api_token") != "no api_token") {
                // The wish calls read sSIZE and iID from the adapter fields, so a fixed size and
                // this row's id are written there first.
                sSIZE = "40"
                iID = data[position].id.toString()

                // The local flag and icon flip right away without waiting for the server; failed
                // requests are only logged.
                if (preferences.getBoolean("like$iID", false)) {
                    wishlistDelete()
                    G.toast("از علاقمندی ها حذف شد")
                    viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
                    editor.putBoolean("like$iID", false)
                    editor.apply()
                } else {
                    wishlistPost()
                    G.toast("به علاقمندی ها اضافه شد")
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

    /**
     * Reads the token from G.preferences, which onCreateViewHolder assigns, rather than from the
     * preferences field. iID must already be non-null.
     */
    private fun wishlistDelete() {
        apiInterface.deleteCard("Bearer ${G.preferences.getString("api_token", "no api_token")}", iID!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer {},
                        Consumer { e ->
                            Log.e("error delwish ", "${e.message}" + "    " + "${e.localizedMessage}")
                        }
                )
    }

    /**
     * Sets the shared product fields and sends a GET for the product through a fresh Volley queue.
     * When the response arrives it fills the size grid and binds the add button. A JSONException
     * is only printed and an error response is ignored, so in those cases the spinner stays
     * visible.
     */
    fun getdata(
            id: String,
            sheetView: View,
            bottomSheetDialog: BottomSheetDialog,
            link: String,
            name: String,
            mode: Int
    ) {
        this.iID = id
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        posZero.clear()
        val queue = Volley.newRequestQueue(ctx)
        val url = "http://store.example/panel/api/products/" + this.iID

        val stringRequest = StringRequest(com.android.volley.Request.Method.GET, url,
                Response.Listener<String> { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        val stocks = jsonObject.getJSONArray("Stock")
                        val info = jsonObject.getJSONObject("info")
                        cCODE = info.getString("code")
                        // For stocks [{size 38, count 2, price 100}, {size 40, count 0, price
                        // 120}] this leaves sizes [38, 40], posZero {"1"="1"}, sSIZE "40" and
                        // pPRICE "120". The last entry becomes the default until a size is picked.
                        for (x in 0 until stocks.length()) {
                            val stock = stocks.getJSONObject(x)
                            stock.getString("size").let { sizes.add(it) }
                            if (stock.getString("count") == "0") {
                                posZero[x.toString()] = x.toString()
                            }
                            sSIZE = stock.getString("size")
                            sizeAndPrice[stock.getString("size")] = stock.getString("price")
                        }
                        pPRICE = sizeAndPrice[sSIZE.toString()]
                        val sizesAdapter = SizesAdapter(ctx, sizes, posZero)
                        { s ->
                            sSIZE = s
                            pPRICE = sizeAndPrice[sSIZE.toString()]
                            sSIZEDETECT = true
                        }
                        sheetView.findViewById<RecyclerView>(R.id.recycler).apply {
                            setOnClickListener {
                                sSIZEDETECT = true
                            }
                            // Lays the sizes out in five columns.
                            layoutManager = GridLayoutManager(ctx, 5)
                            adapter = sizesAdapter
                        }
                        sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                        // An empty stock array closes the sheet and shows a not-available message.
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
                        // In mode 1 the click needs a token and a picked size. An existing stored
                        // cart gets the item appended directly; otherwise the address dialog opens
                        // and its callback creates the cart. Any other mode posts the product to
                        // the wishlist.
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
                                            G.toast("محصول به سبد خرید اضافه شد!")
                                            bottomSheetDialog.dismiss()
                                        } else {
                                            cartDialog!!.showIt()
                                            bottomSheetDialog.dismiss()
                                        }
                                    } else {
                                        Toast.makeText(
                                                ctx,
                                                "سایز خود را انتخاب کنید",
                                                Toast.LENGTH_SHORT
                                        ).show()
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
                },
                Response.ErrorListener { }
        )
        queue.add(stringRequest)
    }

    /**
     * Sends product_id and size as multipart form fields. Both are string templates, so a null
     * field is sent as the text "null".
     */
    fun wishlistPost() {
        val requestBody: RequestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("product_id", "$iID")
                .addFormDataPart("size", "$sSIZE")
                .build()
        apiInterface.wish_post("Bearer ${preferences.getString("api_token", "no token")}", requestBody)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                        Consumer { }, Consumer { e -> e.printStackTrace() }
                )
    }

    /**
     * Parses the stored cart, copies its items into listOrder, appends one item with quantity 1
     * and writes the result back. For example, a cart of 2 items is saved with 3. iID and pPRICE
     * must parse as Int, and sSIZE and gson must be set, or this throws.
     */
    private fun addToCartList(): CartReques? {
        val oldCart = preferences.getString("Cart", "no Cart")
        val reques = gson?.fromJson(oldCart, CartReques::class.java)
        listOrder.addAll(reques!!.orderItems)
        val oi = CartReques.OrderItem(iID!!.toInt(), sSIZE!! + "", 1, pPRICE!!.toInt(), "$linkImg" + "", subjectName + "")
        listOrder.add(oi)
        // The cast holds because listOrder is always created as an ArrayList.
        reques.orderItems = listOrder as ArrayList<CartReques.OrderItem>
        val json = gson!!.toJson(reques)
        editor.putString("Cart", json)
        editor.apply()
        mainObject = reques
        // The global count is bumped and pushed to the host through calc, so the badge follows
        // every added item.
        G.cardCount++
        cardInterface.calc(G.cardCount)
        return mainObject
    }

    /**
     * Builds a new cart with a single item and one address taken from the dialog and the stored
     * city values. The description string joins the stored name and phone with the dialog's city,
     * address, postal code and notes under labels. cCODE, linkImg, subjectName and cartDialog must
     * all be non-null.
     */
    private fun prepareJson(): CartReques {
        val product = CartReques.OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!)
        listOrder.add(product)
        val mAddres = CartReques.Addres(null, "${cartDialog!!.mAddress}", preferences.getString("cityId", "0"), "${cartDialog!!.mPostalCode}", preferences.getString("city", ""))
        listAddress.clear()
        listAddress.add(mAddres)
        val mainObject = CartReques(cCODE!!
                , "${cartDialog!!.postType}"
                , "  نام و نام خانوادگی :${preferences.getString("name", "no_name")} ${preferences.getString("lastname", "no_lastname")}"
                        .plus(" کد ملی : ")
                        .plus(" شماره تلفن : ")
                        .plus(" شماره موبایل : ")
                        .plus(preferences.getString("phone", "موبایل موجود نیست"))
                        .plus(" شهر : ")
                        .plus("${cartDialog!!.mCity}")
                        .plus(" آدرس : ")
                        .plus("${cartDialog!!.mAddress}")
                        .plus(" کد پستی : ")
                        .plus("${cartDialog!!.mPostalCode}")
                        .plus(" توضیحات : ")
                        .plus("${cartDialog!!.mDescription}")
                , listOrder as ArrayList<CartReques.OrderItem>
                , listAddress, "", "mobile")
        val json = gson!!.toJson(mainObject)
        editor.putString("Cart", json)
        editor.apply()
        G.cardCount++
        cardInterface.calc(G.cardCount)
        return mainObject
    }

    /**
     * Picks append or create depending on whether a "Cart" value is stored, and returns the cart
     * object that was written.
     */
    fun cart(): CartReques {
        return if (preferences.getString("Cart", "no Cart") != "no Cart") {
            addToCartList()!!
        } else {
            prepareJson()
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Assigned here because wishlistDelete reads the token through G.preferences.
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        Log.e("lifeadapter", "2")
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        Log.e("lifeadapter", "3")

        return data.size
    }

    /**
     * Holds no view references, so each bind looks its views up with findViewById.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

}
