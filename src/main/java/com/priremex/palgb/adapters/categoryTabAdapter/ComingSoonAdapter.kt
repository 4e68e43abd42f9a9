/*
 * Binds a list of products into cards that show a fixed label in place of a price, an optional
 * discount line, an image and a like toggle, and lets the user put a chosen size into a locally
 * stored cart. Tapping buy opens a bottom sheet, and getdata fetches the product's stock with
 * Volley and fills a size grid. The sheet's button then either calls cart() directly or first
 * shows an AddressDialog whose callback calls cart(). cart() appends to the JSON cart kept in the
 * "data" preferences under "Cart", or builds the first cart with the address, then bumps
 * G.cardCount and reports it to the hosting context. Product id, size, price, image link, name and
 * code live in adapter-wide fields, so whichever getdata call or like tap ran last decides what
 * the next cart or wishlist call sends.
 */
package com.priremex.palgb.adapters.categoryTabAdapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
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
import com.priremex.palgb.adapters.SizesAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.dialogs.AddressDialog
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.NewProducts
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

class ComingSoonAdapter(val data: List<NewProducts>, private val ctx: Context) : RecyclerView.Adapter<ComingSoonAdapter.ViewHolder>() {

    /**
     * Receives the new cart item count after every cart write.
     */
    private var cardInterface: CardFragment.CardInterface?
    private var cartDialog: AddressDialog? = null
    /**
     * Product id used by every request and cart item; overwritten by each buy or like tap, not
     * kept per row.
     */
    private var iID: String? = null
    /**
     * Set to the last stock size in getdata, replaced by size taps, and forced to "40" by like
     * taps.
     */
    private var sSIZE: String? = null
    /**
     * True only after the user taps a size in the current sheet; getdata resets it, so the cart
     * button won't proceed on the default size.
     */
    private var sSIZEDETECT = false
    /**
     * Created in getdata; addToCartList and prepareJson call through it, so a cart write before
     * any getdata call has no Gson to use.
     */
    private var gson: Gson? = null
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    /**
     * Price string for sSIZE, looked up in sizeAndPrice; it must parse as Int when a cart item is
     * built.
     */
    private var pPRICE: String? = null
    private var linkImg: String? = null
    private var subjectName: String? = null
    /**
     * Product code from the response's "info" object; prepareJson throws if it is still null.
     */
    private var cCODE: String? = null

    /**
     * Sizes shown in the sheet's grid, in stock order; cleared on each buy tap before getdata
     * refills it.
     */
    private var sizes: MutableList<CharSequence> = ArrayList()
    /**
     * Indexes of stock entries whose count is "0", as strings with key equal to value, handed to
     * SizesAdapter; cleared at the start of each getdata.
     */
    private var posZero: MutableMap<String, String> = LinkedHashMap()
    private val apiInterface: APIInterface = APIInterface.Factory.create()

    private var mainObject: CartReques? = null
    /**
     * Order items for the next cart write; the sheet's add button clears it, then addToCartList or
     * prepareJson fills it.
     */
    private var listOrder: MutableList<CartReques.OrderItem> = ArrayList()
    private var listAddress: MutableList<CartReques.Addres> = ArrayList()
    /**
     * Size-to-price map that is never cleared: sizes from earlier products stay, and each fetch
     * overwrites the prices for the sizes it returns.
     */
    private var sizeAndPrice: MutableMap<String, String> = LinkedHashMap()


    /**
     * Throws ClassCastException at construction if ctx does not implement the interface.
     */
    init {
        this.cardInterface = ctx as CardFragment.CardInterface
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Fixed styling applied on every bind; these cards never show the buy row.
        holder.itemView.findViewById<View>(R.id.llbuy).visibility = View.GONE
        holder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#ff0000"))
        holder.itemView.findViewById<TextView>(R.id.price).gravity = Gravity.CENTER

        try {
            holder.itemView.findViewById<TextView>(R.id.name).text = "" + data[position].name
        } catch (e: NullPointerException) {
            e.stackTrace
        }

        try {
            // The price slot always shows this fixed label, never a value from the data.
            holder.itemView.findViewById<TextView>(R.id.price).text = "بزودی"
        } catch (e: NullPointerException) {
        }

        // Views are recycled, so every branch sets the off text, its colour and the strike-through
        // flag explicitly; otherwise a card could keep a previous row's discount styling.
        try {
            val discount = G.getDecimalFormattedString(data[position].discount_price)
            // A formatted result of length 0 or 1 counts as no discount and clears the off line.
            if (discount.length > 1) {
                holder.itemView.findViewById<TextView>(R.id.off).text = "$discount تومان "
                holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
                holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            } else {
                holder.itemView.findViewById<TextView>(R.id.off).text = ""
                holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

        } catch (e: NullPointerException) {
            // A null discount lands here and gets the same no-discount styling as the else branch.
            holder.itemView.findViewById<TextView>(R.id.off).text = ""
            holder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
            holder.itemView.findViewById<TextView>(R.id.price).paintFlags = holder.itemView.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        // This row's own picture, so the buy sheet below adds it whatever rows are bound later.
        var link = ""
        try {
            // Backslashes in the stored path become forward slashes before it is appended to the
            // image base path; any failure leaves link empty, so the buy sheet passes an empty
            // image path.
            link = data[position].main_picture.replace("\\", "/")
            Picasso.get().load("http://shop.example/panel/$link").resize(500, 500).into(holder.itemView.findViewById<ImageView>(R.id.img))
        } catch (e: Exception) {
            link = ""
            Log.e("imgexception", "yes")
        }

        //all product fragment plus button.... clicked
        holder.itemView.findViewById<TextView>(R.id.buy).setOnClickListener {
            // preferences and editor are adapter fields, so reassigning them here also serves
            // cart(), addToCartList and prepareJson later.
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // A fresh dialog per tap; its callback runs cart() and a toast, and with no stored
            // cart that reaches prepareJson, which reads this dialog's address fields.
            cartDialog = AddressDialog(ctx) {
                cart()
                G.toast("محصول به سبد خرید اضافه شد")
            }
            val dialog = BottomSheetDialog(ctx)
            val inflater = ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val sheetView = inflater.inflate(R.layout.activity_main2, null)
            dialog.setContentView(sheetView)
            // The sheet starts in a loading state; getdata reveals the title and add button once
            // stock arrives.
            sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.VISIBLE
            sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
            sheetView.findViewById<Button>(R.id.add).visibility = View.GONE
            dialog.show()
            // Cleared before getdata appends; without it, sizes from an earlier product would pile
            // up in the grid.
            sizes.clear()
            // Mode 1 makes the sheet's button add to the cart; mode 2 would add to the wishlist.
            getdata(data[position].id.toString(), sheetView, dialog, link, data[position].name, 1)
        }

        //products liked or noth
        val productId = data[position].id.toString()
        // Also initializes the lateinit preferences field before any click handler can read it.
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        // Cached like state per product, keyed as "like" plus the id, defaulting to not liked.
        val isClicked = preferences.getBoolean("like"+productId, false)
        if (isClicked) {
            holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        } else {
            holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
        }

        //all product fragment like button.... clicked
        holder.itemView.findViewById<ImageView>(R.id.like).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
            editor = preferences.edit()
            // Logged in means api_token is stored; the default string stands for absent.
            if (preferences.getString("api_token", "no api_token") != "no api_token") {
                // Wishlist posts from this button always send size "40", overwriting any size
                // chosen in an open sheet.
                sSIZE = "40"

                iID = data[position].id.toString()
                // The icon and cached flag flip at once; the server calls run asynchronously and
                // their outcome does not change them.
                if (preferences.getBoolean("like"+iID, false)) {
                    wishlistDelete()
                    Toast.makeText(ctx, "از علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show()
                    holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
                    editor.putBoolean("like"+iID, false).apply()

                } else {
                    wishlistPost()
                    Toast.makeText(ctx, "به علاقمندی ها اضافه شد", Toast.LENGTH_SHORT).show()
                    holder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
                    editor.putBoolean("like"+iID, true).apply()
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
     * Loads the product's stock and wires the open sheet; i picks the button's action (1 cart, 2
     * wishlist). Everything in the listener runs on Volley's main-thread callback, after this
     * method has returned.
     */
    fun getdata(id: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, i: Int) {
        iID = id
        gson = Gson()
        // Reset so a size must be tapped in this sheet before the cart path proceeds.
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        posZero.clear()
        val queue = Volley.newRequestQueue(ctx)
        val sr = StringRequest(Request.Method.GET, "http://shop.example/panel/api/products/$iID", Response.Listener { response ->
            try {
                val jObject = JSONObject(response.toString())
                // Example: Stock [{size "38", count "2", price "100"}, {size "40", count "0",
                // price "120"}] gives sizes ["38","40"], posZero {"1":"1"}, sizeAndPrice {38:100,
                // 40:120}, and sSIZE "40", pPRICE "120" until a size is tapped.
                val array = jObject.getJSONArray("Stock")
                val objectCode = jObject.getJSONObject("info")
                cCODE = objectCode.getString("code")
                for (j in 0 until array.length()) {
                    val jObject2 = array.getJSONObject(j)
                    sizes.add(jObject2.getString("size"))

                    if (jObject2.getString("count") == "0") {
                        posZero[j.toString()] = j.toString()
                    }
                    // After the loop, sSIZE holds the last listed size.
                    sSIZE = jObject2.getString("size")
                    sizeAndPrice[jObject2.getString("size")] = jObject2.getString("price")
                }

                pPRICE = sizeAndPrice[sSIZE.toString()]
                val rv = sheetView.findViewById<RecyclerView>(R.id.recycler)
                rv.setOnClickListener {
                    sSIZEDETECT = true
                }
                val gridLayoutManager = GridLayoutManager(ctx, 5)
                rv.layoutManager = gridLayoutManager
                // A size tap updates the shared size and price and unlocks the add button's cart
                // path.
                rv.adapter = SizesAdapter(ctx, sizes, posZero) {
                    sSIZE = it
                    pPRICE = sizeAndPrice[sSIZE.toString()]
                    sSIZEDETECT = true
                }
                sheetView.findViewById<ProgressBar>(R.id.f).visibility = View.GONE
                // An empty stock array closes the sheet with a toast instead of showing an empty
                // grid.
                if (sizes.size >= 1) {
                    sheetView.findViewById<Button>(R.id.add).visibility = View.VISIBLE
                    sheetView.findViewById<TextView>(R.id.title).visibility = View.VISIBLE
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

                sheetView.findViewById<Button>(R.id.add).setOnClickListener {
                    if (i == 1) {

                        // Cleared before each attempt so the cart write starts from only the
                        // stored cart plus the new item.
                        listOrder.clear()

                        if (preferences.getString("api_token", "no api_token") != "no api_token") {

                            if (sSIZEDETECT) {
                                // A stored cart means an address was already collected, so the
                                // item is appended directly; otherwise AddressDialog collects it
                                // and its callback creates the cart.
                                if (preferences.getString("Cart", "no Cart") != "no Cart") {
                                    cart()
                                    Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show()
                                    bottomSheetDialog.dismiss()
                                } else {
                                    // cartDialog is set by the buy tap that opened this sheet.
                                    cartDialog?.showIt() ?: throw NullPointerException()

                                }
                            } else {
                                Toast.makeText(ctx, "سایز خود را انتخاب کنید", Toast.LENGTH_SHORT).show()
                            }

                        } else {
                            G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                            ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                        }
                    } else {

                        // Wishlist mode sends the current iID and sSIZE without needing a size
                        // tap.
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
                // Parse failures are only logged; the progress bar stays visible and the add
                // button stays hidden.
                e.printStackTrace()
            }
        }, Response.ErrorListener {
        })

        // Network errors reach the empty error listener, which leaves the sheet in its loading
        // state.
        queue.add(sr)


    }

    /**
     * Sends the current iID and sSIZE as a multipart form with the stored token, working on the io
     * scheduler and delivering on the main thread; the response body is ignored and errors are
     * only printed.
     */
    private fun wishlistPost() {
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("product_id", "$iID").addFormDataPart("size", "$sSIZE").build()
        apiInterface.wish_post("Bearer " + preferences.getString("api_token", "no token"), requestBody).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(Consumer<ResponseBody> { responseBody -> }, Consumer { throwable -> throwable.printStackTrace() })

    }

    /**
     * Removes the current iID from the server wishlist; a reply without the success text raises a
     * toast, a different one for "not found", while transport errors are ignored.
     */
    private fun wishlistDelete() {
        val queue = Volley.newRequestQueue(ctx)
        val sr = object : StringRequest(Request.Method.DELETE, "https://www.shop.example/panel/api/wihlist/$iID", Response.Listener { response ->
            if (!response.toString().contains("Deleted successfully")) {
                if (response.toString().contains("not found")) {
                    G.toast("آیدی یافت نشد")
                } else {
                    G.toast("مشکلی رخ داده است")
                }
            }
        }, Response.ErrorListener {

        }) {
            // Headers are built per request, so the token is read from preferences at send time.
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = "Bearer " + preferences.getString("api_token", "no api_token").toString()
                return params
            }
        }

        queue.add(sr)
    }

    /**
     * Reads "Cart", copies its order items into listOrder, appends the new item and writes the
     * whole cart back. gson must be set, the stored JSON must parse, and iID and pPRICE must parse
     * as Int, or the !! or toInt calls throw.
     */
    private fun addToCartList(): CartReques? {
        val jsonValueSave = preferences.getString("Cart", "no Cart")
        val cartData = gson?.fromJson(jsonValueSave, CartReques::class.java)
        listOrder.addAll(cartData!!.orderItems)

        // Quantity is always 1, and the same product and size added again becomes a second entry
        // rather than being merged; e.g. iID "17", sSIZE "40", pPRICE "120" gives OrderItem(17,
        // "40", 1, 120, …).
        val item = CartReques.OrderItem(iID!!.toInt(), sSIZE!!.toString() + "", 1, pPRICE!!.toInt(), linkImg + "", subjectName + "")
        listOrder.add(item)
        // listOrder is created as an ArrayList, so this cast holds.
        cartData.orderItems = listOrder as ArrayList<CartReques.OrderItem>
        this.editor.putString("Cart", gson?.toJson(cartData)?:throw NullPointerException())
        editor.apply()
        mainObject = cartData
        // The counter grows by one per added item and is never recomputed from the cart contents.
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return mainObject

    }

    /**
     * Builds the first cart from the new item, the address dialog's fields and stored profile
     * values, stores it under "Cart" and returns it; cartDialog, cCODE and every field read with
     * !! must be non-null.
     */
    private fun prepareJson(): CartReques {
        val item = CartReques.OrderItem(iID!!.toInt(), sSIZE!!, 1, pPRICE!!.toInt(), linkImg!!, subjectName!!)
        listOrder.add(item)
        ///////////////ADDRESS
        val address = CartReques.Addres(null, cartDialog!!.mAddress.toString(),
                preferences.getString("cityId", "0"),
                cartDialog!!.mPostalCode.toString(),
                preferences.getString("city", ""))
        // Exactly one address entry is kept.
        listAddress.clear()
        listAddress.add(address)

        // The third argument is a readable summary that joins labelled profile values with the
        // dialog's city, address, postal code and description.
        val requestJson = CartReques(cCODE  ?: throw NullPointerException(), cartDialog!!.postType.toString(), "  نام و نام خانوادگی :" + preferences.getString("name", "no_name") + " " + preferences.getString("lastname", "no_lastname") + " کد ملی : " + " شماره تلفن : " + " شماره موبایل : " + preferences.getString("phone", "موبایل موجود نیست") + " شهر : "  + cartDialog!!.mCity + " آدرس : " + cartDialog!!.mAddress.toString() + " کد پستی : " + cartDialog!!.mPostalCode + " توضیحات : " + cartDialog!!.mDescription.toString(), listOrder as ArrayList<CartReques.OrderItem>, listAddress, "", "mobile")

        this.editor.putString("Cart", gson?.toJson(requestJson) ?: throw NullPointerException()).apply()
        G.cardCount++
        cardInterface!!.calc(G.cardCount)
        return requestJson
    }

    /**
     * Chooses append or create by whether "Cart" holds anything other than its default; returns
     * the cart that was saved.
     */
    fun cart(): CartReques =
            if (preferences.getString("Cart", "no Cart") != "no Cart") addToCartList()!! else prepareJson()


    /**
     * Caches no views; onBindViewHolder looks up every child by id on each bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
