/*
 * Binds search results to product cards in a RecyclerView and drives the add-to-cart and like
 * flows for them. The buy button opens a bottom sheet, getdata fetches that product's stock with
 * Volley to fill a size grid, and the sheet's add button either adds the item to the saved cart or
 * posts it to the wishlist. The cart is a Gson-serialized CartReques stored under "Cart" in the
 * "data" SharedPreferences. cart() either appends to it through addToCartList or creates it
 * through prepareJson, using the address entered in AddressDialog. Adapter fields such as iID,
 * sSIZE, pPRICE, linkImg, subjectName and cCODE carry the current product between the sheet, the
 * network callback and the cart builders, so the last writer wins.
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
import com.priremex.palgb.dialogs.AddressDialog
import com.priremex.palgb.fragment.CardFragment
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.SearchModellItem
import com.squareup.picasso.Picasso

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * cartCount is invoked after each write of the saved cart, by both addToCartList and prepareJson.
 */
class MainSearchAdapter(
    val data: List<SearchModellItem>,
    val ctx: Context,
    val cartCount: () -> Unit
) : RecyclerView.Adapter<MainSearchAdapter.ViewHolder>() {
    /**
     * Assigned on every bind (and again in the click handlers), so the cart and wishlist methods
     * rely on at least one bind having run; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences
    /**
     * Assigned only inside the buy and like click handlers, so cart writes depend on the buy click
     * having run; the add button lives in the sheet that click opens.
     */
    lateinit var editor: SharedPreferences.Editor
    /**
     * Product id shared by getdata, the like handler, the wishlist calls and the cart builders.
     */
    private var iID: String? = null
    // set once the user has picked a size in the bottom sheet
    private var sSIZEDETECT = false
    private var cardInterface: CardFragment.CardInterface? = null
    private var linkImg: String? = null
    private var subjectName: String? = null
    private var sSIZE: String? = null
    private var pPRICE: String? = null
    private var mainObject: CartReques? = null
    private var gson: Gson? = null
    private var cartDialog: AddressDialog? = null
    private var cCODE: String? = null
    /**
     * Filled by getdata and cleared by the buy click before each fetch; SizesAdapter receives this
     * same list object.
     */
    private var sizes: MutableList<CharSequence> = ArrayList()
    // positions of sizes that are out of stock
    private var posZero: MutableMap<String, String> = LinkedHashMap()
    private val apiInterface: APIInterface
    /**
     * Working list for order items; the sheet's add handler clears it before each cart write.
     */
    private var listOrder: MutableList<CartReques.OrderItem> = ArrayList()
    private var listAddress: MutableList<CartReques.Addres> = ArrayList()
    /**
     * Maps size to price string; a size repeated in the stock keeps the last price read.
     */
    private var sizeAndPrice: MutableMap<String, String> = LinkedHashMap()

    /**
     * Mode 1 runs the cart path on the add button and any other mode runs the wishlist path. The
     * response arrives asynchronously, and the sheet shows its progress bar until it has been
     * parsed.
     */
    fun getdata(id: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, mode: Int) {
        iID = id
        gson = Gson()
        // Reset so that a size picked for an earlier product does not satisfy the check on the add
        // button.
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        posZero.clear()

        // A new request queue is created for each call.
        val requestQueue = Volley.newRequestQueue(ctx)
        val stringRequest = StringRequest(
            Request.Method.GET,
            "http://store.example/panel/api/products/" + iID,
            object : Response.Listener<String> {

                override fun onResponse(response: String) {
                    try {
                        val obj = JSONObject(response)
                        val stocks = obj.getJSONArray("Stock")
                        val info = obj.getJSONObject("info")
                        cCODE = info.getString("code")
                        val total = stocks.length()
                        // After the loop, sSIZE holds the last stock size, so pPRICE defaults to
                        // its price. For example, sizes 40 at 100 and 41 at 120 leave sSIZE "41"
                        // and pPRICE "120", but sSIZEDETECT stays false, so the user must still
                        // pick a size.
                        for (i in 0 until total) {
                            val stock = stocks.getJSONObject(i)
                            sizes.add(stock.getString("size"))
                            if (stock.getString("count") == "0") {
                                posZero.put(i.toString(), i.toString())
                            }
                            sSIZE = stock.getString("size")
                            sizeAndPrice.put(stock.getString("size"), stock.getString("price"))
                        }
                        pPRICE = sizeAndPrice.get(sSIZE.toString())

                        val sizesRecycler = sheetView.findViewById<RecyclerView>(R.id.recycler)
                        sizesRecycler.setOnClickListener {
                            sSIZEDETECT = true
                        }
                        sizesRecycler.setLayoutManager(GridLayoutManager(ctx, 5))
                        // The callback receives the picked size string, looks its price up in
                        // sizeAndPrice and marks a size as chosen.
                        val sizesAdapter = SizesAdapter(
                            ctx,
                            sizes,
                            posZero,
                            {
                                sSIZE = it
                                pPRICE = sizeAndPrice.get(sSIZE.toString())
                                sSIZEDETECT = true
                            })
                        sizesRecycler.setAdapter(sizesAdapter)

                        val progressBar = sheetView.findViewById<ProgressBar>(R.id.f)
                        progressBar.setVisibility(View.GONE)

                        // With no sizes, the sheet is closed and a toast is shown instead of
                        // revealing the add button.
                        if (sizes.size >= 1) {
                            sheetView.findViewById<Button>(R.id.add).setVisibility(View.VISIBLE)
                            sheetView.findViewById<TextView>(R.id.title).setVisibility(View.VISIBLE)
                        } else {
                            bottomSheetDialog.dismiss()
                            G.toast("محصول موجود نمیباشد")
                        }
                        sheetView.requestLayout()

                        if (mode == 1) {
                            sheetView.findViewById<Button>(R.id.add).setText("افزودن به سبد خرید")

                        }
                        if (mode == 2) {
                            sheetView.findViewById<Button>(R.id.add).setText("افزودن به علاقمندی ها")
                        }

                        sheetView.findViewById<Button>(R.id.add).setOnClickListener {
                            if (mode == 1) {

                                // Cleared so that the cart builders start from only the saved
                                // cart's items or the single new item.
                                listOrder.clear()

                                // A missing token is detected by the sentinel default value, which
                                // sends the user to login.
                                if (preferences.getString("api_token", "no api_token") != "no api_token") {
                                    // Set only by the size callback; getdata resets it for each
                                    // product.
                                    if (sSIZEDETECT) {
                                        // With a saved cart, the item is appended at once.
                                        // Otherwise the address dialog opens, and its callback
                                        // (set in the buy click) calls cart(), which then takes
                                        // the prepareJson branch.
                                        if (preferences.getString("Cart", "no Cart") != "no Cart") {
                                            cart()
                                            G.toast("محصول به سبد خرید اضافه شد!")
                                            bottomSheetDialog.dismiss()
                                        } else{
                                            // cartDialog is assigned synchronously right after
                                            // getdata is called, on the main thread, before this
                                            // response handler can run.
                                            cartDialog?.showIt()?:throw NullPointerException()
                                            bottomSheetDialog.dismiss()
                                        }
                                    } else{
                                        Toast.makeText(ctx, "سایز خود را انتخاب کنید", Toast.LENGTH_SHORT)
                                            .show()
                                    }
                                } else {
                                    ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                                }

                            } else {
                                // This path posts the current iID and sSIZE to the wishlist
                                // without requiring a size pick.
                                wishlistPost()
                                G.toast("به علاقمندی ها اضافه شد")
                                bottomSheetDialog.dismiss()
                            }

                        }


                    } catch (e: JSONException) {
                        // A malformed response leaves the sheet in its loading state, because the
                        // progress bar is hidden only after parsing succeeds.
                        e.printStackTrace()
                    }

                }
            }
            , Response.ErrorListener { error ->

            })
        requestQueue.add(stringRequest)

    }

    init {
        // A single API client per adapter, used by the wishlist calls.
        apiInterface = APIInterface.create()

    }


    /**
     * Listeners are reattached on every bind and capture this position.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        Log.e("lifeadapter", "1")
        val v: View = viewHolder.itemView

        v.setOnClickListener {
            ctx.startActivity(
                Intent(ctx, ShowActivity::class.java).putExtra(
                    "id", data.get(position).id.toString()
                )
            )
        }

        // Backslashes become forward slashes to form the image URL path; the same path is passed
        // to getdata as the cart item's image link.
        val picture = data.get(position).main_picture.replace("\\", "/")
        Picasso.get()
            .load("http://store.example/panel/" + picture)
            .resize(500, 500).into(v.findViewById<ImageView>(R.id.img))

        v.findViewById<TextView>(R.id.name).text = "" + data.get(position).name

        try {
            // A price containing "null" shows a placeholder. A formatted result of one character
            // or fewer is shown as unavailable in red.
            if (!data[position].price.contains("null")) {

                val formattedPrice: String = G.getDecimalFormattedString(data.get(position).price)
                if (formattedPrice.length > 1) {
                    v.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
                    v.findViewById<TextView>(R.id.price).text = "${formattedPrice} تومان "

                } else {
                    v.findViewById<TextView>(R.id.price).text = " ناموجود "
                    v.findViewById<TextView>(R.id.price).setTextColor(
                        Color.parseColor(
                            "#990000"
                        )
                    )
                }
            } else {
                v.findViewById<TextView>(R.id.price).text = "..."
            }

            try {
                // The strike-through flag is set or cleared explicitly on every bind because
                // recycled views keep paint flags from the previous item.
                val formattedDiscount: String =
                    G.getDecimalFormattedString("${data.get(position).discount_price}")
                if (formattedDiscount.length > 1) {
                    v.findViewById<TextView>(R.id.off).text = "${formattedDiscount} تومان "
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
                v.findViewById<TextView>(R.id.off).text = ""
                v.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                v.findViewById<TextView>(R.id.price).paintFlags =
                    v.findViewById<TextView>(R.id.price).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }

        } catch (e: Exception) {
            // Any other failure shows fallback price text and hides the discount.
            v.findViewById<TextView>(R.id.price).text = "قیمت : بزودی"
            v.findViewById<TextView>(R.id.off).text = ""
        }


        (v.findViewById<Button>(R.id.buy)).setOnClickListener {
            // Preferences and editor are refreshed here because the cart methods write through
            // editor.
            preferences = ctx.getSharedPreferences("data", 0)
            editor = preferences.edit()

            val bottomSheetDialog = BottomSheetDialog(ctx)
            val sheetView =
                (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                    R.layout.activity_main2,
                    null
                )
            bottomSheetDialog.setContentView(sheetView)

            val progressBar = sheetView.findViewById<ProgressBar>(R.id.f)
            // The sheet starts in a loading state, with the title and add button hidden until
            // getdata's response reveals them.
            progressBar.setVisibility(View.VISIBLE)
            sheetView.findViewById<TextView>(R.id.title).setVisibility(View.GONE)
            sheetView.findViewById<Button>(R.id.add).setVisibility(View.GONE)
            bottomSheetDialog.show()

            // Cleared before getdata appends, so the grid shows only this product's sizes.
            sizes.clear()

            getdata(data[position].id.toString(), sheetView, bottomSheetDialog, picture, data[position].name, 1)

            // The dialog's confirm callback runs cart(), which builds the first cart from the
            // dialog's fields.
            cartDialog = AddressDialog(
                ctx, {
                    cart()
                    G.toast("محصول به سبد خرید اضافه شد")
                }
            )


        }

        // The bound item's id, kept out of iID so that a bind while a sheet is open does not
        // change the product the sheet adds.
        val productId = data[position].id.toString()
        // Read here so that preferences is initialized before any click handler on this row runs.
        preferences = ctx.getSharedPreferences("data", 0)
        Log.e("likeeee", preferences.getBoolean("like" + productId, false).toString() + "   ${productId}")

        // Like state is cached locally as a boolean keyed "like" plus the product id.
        if (preferences.getBoolean("like" + productId, false)) {
            v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        } else {
            v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)

        }

        v.findViewById<ImageView>(R.id.like).setOnClickListener {
            preferences = ctx.getSharedPreferences("data", 0)
            editor = preferences.edit()
            if (preferences.getString("api_token", "no api_token") != "no api_token") {
                // Like toggles always send this fixed size, and it overwrites the sSIZE shared
                // with the bottom sheet.
                sSIZE = "40"
                // Set so that wishlistDelete and wishlistPost target this row's product.
                iID = data[position].id.toString()
                if (preferences.getBoolean("like" + iID, false)) {
                    wishlistDelete()
                    G.toast("از علاقمندی ها حذف شد")
                    v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
                    // The local flag flips right after the request is sent, regardless of the
                    // server result.
                    editor.putBoolean("like" + iID, false)
                    editor.apply()
                } else {
                    wishlistPost()
                    G.toast("به علاقمندی ها اضافه شد")
                    v.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
                    editor.putBoolean("like" + iID, true)
                    editor.apply()
                }

            } else {
                G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")


                ctx.startActivity(
                    Intent(
                        ctx,
                        LoginActivity::class.java
                    )
                )
            }
        }


    }

    /**
     * Reads the token from G.preferences, which onCreateViewHolder assigns. The call is
     * fire-and-forget: success is ignored and errors are only logged.
     */
    private fun wishlistDelete() {
        val tok: String = "Bearer " + G.preferences.getString("api_token", "no api_token").toString()
        apiInterface
            .deleteCard(tok, iID!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {
            }, Consumer {
                Log.e("error delwish ", "${it.message}    ${it.localizedMessage}")
            })

    }


    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        // Assigned here because wishlistDelete reads its token from G.preferences.
        G.preferences = ctx.getSharedPreferences("data", 0)
        Log.e("lifeadapter", "2")
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(view)
    }


    override fun getItemCount(): Int {
        Log.e("lifeadapter", "3")
        return data.size
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Sends a multipart form with product_id and size; the "" prefix turns a null field into the
     * text "null".
     */
    private fun wishlistPost() {


        val requestBody: RequestBody =
            MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("product_id", "" + iID)
                .addFormDataPart("size", "" + sSIZE)

                .build()


        val tok: String =
            "Bearer " + preferences.getString("api_token", "no token").toString()
        apiInterface
            .wish_post(tok, requestBody)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(Consumer {


            }, Consumer {
                // Errors are only printed and nothing is reported to the user.
                it.printStackTrace()
            })
    }

    /**
     * Parses the saved cart, copies its items into listOrder, appends the new item with quantity
     * 1, and saves the result. For example, a cart holding 2 items is saved back holding 3. A null
     * id, size, price or item list throws NullPointerException, and a non-integer price throws
     * NumberFormatException.
     */
    private fun addToCartList(): CartReques? {
        val cart: CartReques?
        val oldCart = preferences.getString("Cart", "no Cart")
        cart = gson?.fromJson(oldCart, CartReques::class.java)

        listOrder.addAll(cart?.orderItems ?: throw NullPointerException())
        val item = CartReques.OrderItem(
            iID?.toInt() ?: throw NullPointerException(),
            sSIZE?.let { "$it" } ?: throw NullPointerException(),
            1,
            pPRICE?.toInt() ?: throw NullPointerException(),
            "$linkImg",
            "$subjectName"
        )
        listOrder.add(item)
        // The cast holds because listOrder is created as an ArrayList.
        cart.orderItems = listOrder as ArrayList<CartReques.OrderItem>
        editor.putString("Cart", gson?.toJson(cart) ?: throw NullPointerException())
        editor.apply()
        // Kept as the last saved cart and also returned to cart().
        mainObject = cart
        cartCount()
        return mainObject
    }

    /**
     * Builds the first cart from the dialog's address and the saved profile; listAddress is
     * cleared first, so the new cart holds only this address.
     */
    private fun prepareJson(): CartReques {

        // The new item has quantity 1 and takes its id, size, price, image and name from the
        // fields that getdata and the size callback set.
        val order  = CartReques.OrderItem(
            iID?.toInt() ?: throw NullPointerException(),
            sSIZE ?: throw NullPointerException(),
            1,
            pPRICE?.toInt() ?: throw NullPointerException(),
            linkImg ?: throw NullPointerException(),
            subjectName ?: throw NullPointerException()
        )

        listOrder.add(order)

        // The dialog must have been created by the buy click; its address, postal code, city,
        // delivery type and description are read below.
        val dialog = cartDialog?: throw NullPointerException()

        val address = dialog.mAddress.toString()
        // The city id defaults to "0" and the city name to an empty string when no profile has
        // been saved.
        val cityId = preferences.getString("cityId", "0")
        val postalCode = dialog.mPostalCode.toString()
        val city = preferences.getString("city", "")

        val addre =CartReques.Addres(null, address, cityId, postalCode, city)
        listAddress.clear()
        listAddress.add(addre)

        // Taken from info.code in the last product response parsed by getdata.
        val cpon = cCODE ?: throw NullPointerException()
        val post = dialog.postType.toString()
        // Joins the saved name, surname and phone with the dialog's city, address, postal code and
        // description into one labelled text.
        val raw_detail =
            "  نام و نام خانوادگی :" + "${preferences.getString("name", "no_name")} ${
                preferences.getString("lastname", "no_lastname")
            }" + " کد ملی : " + " شماره تلفن : " + " شماره موبایل : " +
                    preferences.getString(
                        "phone",
                        "موبایل موجود نیست"
                    ) + " شهر : " + "${dialog.mCity}" + " آدرس : "+
                    "${dialog.mAddress.toString()}" + " کد پستی : " +
                    "${dialog.mPostalCode}" + " توضیحات : " +
                    "${dialog.mDescription.toString()}"

        // The last two arguments are fixed: an empty string and "mobile".
        val newCart = CartReques(
            cpon, post, raw_detail, listOrder as ArrayList<CartReques.OrderItem>, listAddress, "", "mobile"
        )
        editor.putString("Cart", gson?.toJson(newCart)?: throw NullPointerException())
        editor.apply()
        cartCount()
        return newCart
    }
    /**
     * Chooses the path by whether a cart is already saved: append when "Cart" exists, otherwise
     * create a new cart with an address. Both paths write the cart to preferences and call
     * cartCount.
     */
    fun cart(): CartReques{

        val savedCart = if (preferences.getString("Cart", "no Cart") != "no Cart") {
            addToCartList() ?: throw NullPointerException()
        } else {
           prepareJson()
        }
        return savedCart
    }

}
