/*
 * Shows a list of products as cards and wires three actions on each card: opening ShowActivity,
 * toggling a wishlist entry, and a buy button that opens a bottom sheet of sizes. Binding fills in
 * the name, price, discounted price, image and like icon, and reads the "data" preferences. The
 * buy path calls getdata, which fetches the product's stock with Volley and fills sizes, posZero
 * and sizeAndPrice for a SizesAdapter whose callback sets sSIZE and pPRICE. The sheet's add button
 * then calls either cart() or wishlistPost. One set of selection fields (iID, sSIZE, pPRICE,
 * cCODE, linkImg, subjectName) is shared by all rows, so whichever getdata call or like tap ran
 * last decides what cart() and the wishlist calls send.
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
import com.android.volley.VolleyError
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
import com.priremex.palgb.models.ForMen
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Rows are read from data by position. The init block casts ctx to CardFragment.CardInterface, so
 * constructing this with any other Context throws ClassCastException.
 */
class KidsAdapter( val data:List<ForMen>, val ctx: Context): RecyclerView.Adapter<KidsAdapter.ViewHolder>() {

    /**
     * Holds no view references, so every lookup in onBindViewHolder goes through findViewById on
     * itemView.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    /**
     * Product id, image path and name of the current selection; getdata sets all three, and a like
     * tap sets iID. cart items and wishlist calls copy them.
     */
    private var iID: String? = null
    private var linkImg: String? = null
    private var subjectName: String? = null

    /**
     * Rebuilt on every buy tap with a callback that calls cart(). prepareJson reads its address,
     * postal code, city and post type, so it must exist before the first cart is written.
     */
    var cartDialog: AddressDialog? = null
    /**
     * Assigned during binding and again in click handlers. cart(), the wishlist calls and the add
     * button read it, so a row must be bound before any of them runs.
     */
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    /**
     * Current size, its price string and the product code. sSIZEDETECT becomes true only after the
     * user picks a size, and the add button checks it in cart mode.
     */
    var sSIZE: String? = null
    var pPRICE: String? = null
    var cCODE: String? = null
    var sSIZEDETECT = false
    private var cardInterface: CardFragment.CardInterface? = null

    /**
     * A failed cast here throws at construction, before any row is bound.
     */
    init {
        cardInterface = ctx as CardFragment.CardInterface
    }

    /**
     * Size labels in stock order. The buy tap clears the list and getdata refills it for the
     * product that was tapped.
     */
    var sizes:MutableList<CharSequence> = ArrayList()
    /**
     * Maps the index of each stock entry whose count is "0" to that same index as text, for
     * SizesAdapter. Counts "3","0","5" give {"1":"1"}.
     */
    var posZero:MutableMap<String,String> =
        LinkedHashMap()

    /**
     * Only wishlistPost uses this client. The other requests go through Volley.
     */
    private val apiInterface = APIInterface.Factory.create()
    /**
     * Created in getdata. addToCartList and prepareJson dereference it with !!, so getdata must
     * have run before cart().
     */
    private var gson: Gson? = null


    /**
     * Items of the cart being written. The add button clears it before cart(), so addToCartList
     * rebuilds it from the stored cart plus the new item.
     */
    var listOrder:MutableList<CartReques.OrderItem> = ArrayList()
    private var listAddress:MutableList<CartReques.Addres> = ArrayList()
    /**
     * Maps size label to price string. A repeated size overwrites the earlier price but keeps its
     * first insertion position.
     */
    var sizeAndPrice:MutableMap<String,String> = LinkedHashMap()


    /**
     * The last cart object written to preferences, returned by both cart builders.
     */
    private var mainObject: CartReques? = null

    /**
     * Sets up the views and three click listeners for one row. The listeners read data[position]
     * when they fire, not when they are bound.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The product id is passed as a String extra under "id".
                ctx.startActivity(Intent(ctx,ShowActivity::class.java).putExtra("id",data[position].id.toString()))
            }
        })
        try {
            viewHolder.itemView.findViewById<TextView>(R.id.name).setText(""+data[position].name)
        } catch (e:NullPointerException){
            e.stackTrace
        }

        // A formatted price of one character or fewer takes the else branch, which shows a fixed
        // label in dark red (#990000). Longer prices are shown in black with a currency suffix.
        // Both branches set the colour because recycled views keep the colour of an earlier row.
        try {
            var price=G.getDecimalFormattedString(data[position].price)
            if (price.length>1) {
                viewHolder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#000000"))
                viewHolder.itemView.findViewById<TextView>(R.id.price).setText(price+" تومان ")
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.price).setText(" ناموجود ")
                viewHolder.itemView.findViewById<TextView>(R.id.price).setTextColor(Color.parseColor("#990000"))
            }
        } catch (e: NullPointerException) {
        }
        // The discount uses the same length test. When it is present, it is shown in red and the
        // regular price gets a strike-through. Otherwise the label is emptied and the strike flag
        // is cleared by ANDing with its inverse, so a recycled view does not keep an earlier row's
        // strike.
        try {
            var discount = G.getDecimalFormattedString(data[position].discountPrice.toString())

            if (discount.length > 1) {
                viewHolder.itemView.findViewById<TextView>(R.id.off).setText(discount + " تومان ")
            viewHolder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.parseColor("#990000"))
            viewHolder.itemView.findViewById<TextView>(R.id.price).setPaintFlags(viewHolder.itemView.findViewById<TextView>(R.id.price).getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)
            } else {
                viewHolder.itemView.findViewById<TextView>(R.id.off).setText("")
                viewHolder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
                viewHolder.itemView.findViewById<TextView>(R.id.price).setPaintFlags(viewHolder.itemView.findViewById<TextView>(R.id.price).getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())
            }
        }catch (e:NullPointerException){
            // A missing discount price lands here and gets the same reset as the no-discount
            // branch.
            viewHolder.itemView.findViewById<TextView>(R.id.off).setText("")
            viewHolder.itemView.findViewById<TextView>(R.id.off).setTextColor(Color.RED)
            viewHolder.itemView.findViewById<TextView>(R.id.price).setPaintFlags(viewHolder.itemView.findViewById<TextView>(R.id.price).getPaintFlags() and Paint.STRIKE_THRU_TEXT_FLAG.inv())

        }

        // Backslashes become forward slashes for use in the image URL; "a\\b.jpg" becomes
        // "a/b.jpg". The same path is passed to getdata and stored as the cart item image.
        var link=data[position].mainPicture.replace("\\", "/")
        // Picasso loads the image scaled to 500x500 pixels into the row's ImageView.
        Picasso.get()
            .load( "http://shop.example/panel/${link}")
            .resize(500,500).into(viewHolder.itemView.findViewById<ImageView>(R.id.img))


        // Opens the sheet at once with only the progress bar visible. The title and add button
        // stay hidden until getdata's response shows them or closes the sheet.
        viewHolder.itemView.findViewById<TextView>(R.id.buy).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)!!
                editor = preferences.edit()
                cartDialog = AddressDialog(ctx) {
                    cart()
                    G.toast("محصول به سبد خرید اضافه شد")
                }
                val bottomSheetDialog = BottomSheetDialog(ctx)
                val sheetView: View = (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                as LayoutInflater).inflate(R.layout.activity_main2, null)
                bottomSheetDialog.setContentView(sheetView)
                val bar= sheetView.findViewById<ProgressBar>(R.id.f)
                bar.visibility = View.VISIBLE
                sheetView.findViewById<TextView>(R.id.title).visibility = View.GONE
                sheetView.findViewById<Button>(R.id.add).visibility=View.GONE
                bottomSheetDialog.show()


                // Clearing first keeps sizes from another product out of the grid. The final
                // argument 1 puts getdata in cart mode.
                sizes.clear()

                //here first call api
                //then api called next block
                getdata(data[position].id.toString(),sheetView,bottomSheetDialog,link,data[position].name.toString(),1)



            }
        })//buy

        val productId = data[position].id.toString()
        preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        // The icon is set in both branches because recycled rows would otherwise show another
        // product's state. The key is "like" followed by the product id.
        if (preferences.getBoolean("like" + productId, false)) {
            viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
        } else {
            viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)
        }//like icon

        viewHolder.itemView.findViewById<ImageView>(R.id.like).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                preferences = ctx.getSharedPreferences("data",Context.MODE_PRIVATE)!!
                editor = preferences.edit()

                // The "no api_token" default stands for a missing token, so only a stored token
                // passes this check.
                if (preferences.getString("api_token", "no api_token") != "no api_token") {
                    // Sets the size to "40" before any wishlist call on this path, so the like
                    // icon always posts that size.
                    sSIZE = "40"
                    //if already this item in wishlist api  then remove
                    iID = data[position].id.toString()

                    // Toggles on the local flag, not on server state. The icon and flag change
                    // right away without waiting for the request's result.
                    if (preferences.getBoolean("like" + iID, false)) {



                        wishlistDelete() //delete from this wishlist  from api

                        Toast.makeText(ctx, "از علاقمندی ها حذف شد", Toast.LENGTH_SHORT).show()

                        viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_like_adapter)

                        editor.putBoolean("like" + iID, false)
                        editor.apply()

                    } else {

                        //else if this item not in wishlist api then do this
                        wishlistPost()
                        Toast.makeText(ctx, "به علاقمندی ها اضافه شد", Toast.LENGTH_SHORT).show()
                        viewHolder.itemView.findViewById<ImageView>(R.id.like).setImageResource(R.drawable.ic_liked)
                        editor.putBoolean("like" + iID, true)
                        editor.apply()

                    }
                } else {
                    // Without a token, the user is sent to LoginActivity and no wishlist request
                    // is made.
                    G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                    ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                }
            }
        })//icon like
    }


    /**
     * Loads the stock for product id into the bottom sheet. i chooses the add button's action: 1
     * adds to the cart, 2 sets a wishlist label, and any other value leaves the label unchanged
     * and takes the wishlist branch on click. sSIZEDETECT is reset so a size picked for an earlier
     * product does not count.
     */
    fun getdata(id: String, sheetView: View, bottomSheetDialog: BottomSheetDialog, link: String, name: String, i:  Int) {

        iID = id
        gson = Gson()
        sSIZEDETECT = false
        linkImg = link
        subjectName = name
        // TODO: کامنت شود در صورتی که نمی خواهد سایز صفر را حذف کند
        posZero.clear()
        // Volley delivers the response on the main thread, so the sheet's views can be changed
        // directly inside onResponse.
        Volley.newRequestQueue(ctx).add(
            StringRequest(
                Request.Method.GET, "http://shop.example/panel/api/products/$iID",
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        try {

                            // Expects a "Stock" array and an "info" object with "code". A missing
                            // key throws JSONException, which is only logged, and the sheet keeps
                            // its progress bar.
                            val obj = JSONObject(response.toString())
                            val productsArry = obj.getJSONArray("Stock")
                            val jObj = obj.getJSONObject("info")
                            cCODE = jObj?.getString("code")

                            for (i in 0 until productsArry.length()) {

                                val objS = productsArry.getJSONObject(i)
                                sizes.add(objS.getString("size"))
                                // The count is compared as text, so only the exact string "0"
                                // marks a size as empty.
                                if (objS.getString("count") == "0")
                                    posZero.put(i.toString(),i.toString())
                                // After the loop, sSIZE and pPRICE hold the last stock entry.
                                // These defaults are not used by the cart path until a pick sets
                                // sSIZEDETECT.
                                sSIZE = objS.getString("size")
                                sizeAndPrice.put(objS.getString("size"), objS.getString("price"))
                            }

                            pPRICE = sizeAndPrice.get(sSIZE.toString())

                            val mRecyclerView: RecyclerView = sheetView.findViewById(R.id.recycler)
                            mRecyclerView.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    sSIZEDETECT = true
                                }

                            })

                            // Sizes are laid out five to a row.
                            mRecyclerView.layoutManager = GridLayoutManager(ctx, 5)
                            // The pick callback updates the selected size and looks up its price,
                            // so cart items carry the price of the chosen size.
                            mRecyclerView.adapter = SizesAdapter(ctx, sizes,posZero) {
                                sSIZE = it
                                pPRICE = sizeAndPrice.get(sSIZE.toString())
                                sSIZEDETECT = true
                            }

                            // stop the progress bar and hide it once sizes are loaded
                            val bar= sheetView.findViewById<ProgressBar>(R.id.f)
                            bar.visibility = View.GONE


                            // An empty stock list closes the sheet and shows a message instead of
                            // the add button.
                            if (sizes.size >= 1) {
                                sheetView.findViewById<Button>(R.id.add).visibility=View.VISIBLE
                                sheetView.findViewById<TextView>(R.id.title).visibility=View.VISIBLE

                            }
                            else {
                                bottomSheetDialog.dismiss()
                                G.toast("محصول موجود نمیباشد")
                            }
                            sheetView.requestLayout()

                            if (i==1) {
                                sheetView.findViewById<Button>(R.id.add).setText("افزودن به سبد خرید")
                            }
                            if (i==2) {
                                sheetView.findViewById<Button>(R.id.add).setText("افزودن به علاقمندی ها")
                            }
                            sheetView.findViewById<Button>(R.id.add).setOnClickListener(object : View.OnClickListener {

                                override fun onClick(v: View) {
                                    if (i==1) {
                                        // In cart mode the user must have a token and have picked
                                        // a size. With a stored "Cart", cart() runs at once;
                                        // without one, the address dialog is shown, and its
                                        // callback later calls cart(), which then takes the
                                        // prepareJson path.
                                        listOrder.clear()
                                        if (preferences.getString("api_token",
                                                "no api_token") != "no api_token") {

                                            if (sSIZEDETECT) {
                                                if (preferences.getString("Cart", "no Cart") != "no Cart") {
                                                    cart()
                                                    Toast.makeText(ctx, "محصول به سبد خرید اضافه شد", Toast.LENGTH_SHORT).show();
                                                    bottomSheetDialog.dismiss()
                                                } else {
                                                    cartDialog!!.showIt()
                                                }
                                            } else {
                                                Toast.makeText(
                                                    ctx,
                                                    "سایز خود را انتخاب کنید",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                        } else {
                                            G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                                            ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                                        }
                                    } else {
                                        // Wishlist mode posts the current iID and sSIZE and closes
                                        // the sheet without waiting for the result.
                                        if (preferences.getString("api_token","no api_token") != "no api_token") {
                                            wishlistPost()
                                            G.toast("به علاقمندی ها اضافه شد")
                                            bottomSheetDialog.dismiss()
                                        } else {
                                            G.toast("لطفا ابتدا ثبت نام کرده یا وارد حساب کاربری خود شوید")
                                            ctx.startActivity(Intent(ctx, LoginActivity::class.java))
                                        }
                                    }
                                }
                            })

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                },

                object : Response.ErrorListener {
                    // Network errors are ignored, so the sheet stays open with the progress bar
                    // visible.
                    override fun onErrorResponse(error: VolleyError) {

                    }
                }
            )
        );
    }

    /**
     * Sends product_id and the selected size as multipart form data with a Bearer token. The call
     * runs on the IO scheduler and is observed on the main thread. Success is ignored and failures
     * are only logged.
     */
    fun wishlistPost() {
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("product_id", iID + "")
            .addFormDataPart("size", sSIZE + "")
            .build()


        apiInterface.wish_post("Bearer " + preferences.getString("api_token","no token"), requestBody).observeOn(
            AndroidSchedulers.mainThread()).subscribeOn(
            Schedulers.io()).subscribe(
            Consumer<ResponseBody> {
            },
            Consumer<Throwable> {
                it.printStackTrace()
            })
    }

    /**
     * Sends a DELETE for iID with the token in the Authorization header. A body containing
     * "Deleted successfully" shows nothing, one containing "not found" shows one message, and any
     * other body shows a general error message.
     */
    private fun wishlistDelete() {
        val wishlistDel = Volley.newRequestQueue(ctx)
        wishlistDel.add(object : StringRequest(
                Method.DELETE,
                "https://www.shop.example/panel/api/wihlist/" + iID,
                object : Response.Listener<String> {
                    override fun onResponse(response: String) {
                        if (!response.toString().contains("Deleted successfully")) {
                            if (response.toString().contains("not found"))
                                G.toast("آیدی یافت نشد")
                            else
                                G.toast("مشکلی رخ داده است")
                        }
                    }
                },
                object : Response.ErrorListener {
                    override fun onErrorResponse(error: VolleyError) {

                    }
                }
        ) {
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                params["Content-Type"] = "application/x-www-form-urlencoded"
                params["Authorization"] = "Bearer " + preferences.getString("api_token", "no api_token")!!
                return params
            }
        })
    }

    /**
     * Parses the stored "Cart" JSON and appends its items to listOrder. It then adds the new item
     * with quantity 1 and writes the whole cart back. A stored cart with 2 items becomes 3.
     * Integer.parseInt throws NumberFormatException if iID or pPRICE is not an integer string, for
     * example "12.5".
     */
    private fun addToCartList(): CartReques {

        var obj: CartReques = gson!!.fromJson<CartReques>(preferences!!.getString("Cart", "no Cart"),
            CartReques::class.java)
        listOrder.addAll(obj.orderItems)

        val item:CartReques.OrderItem= CartReques.OrderItem(Integer.parseInt(iID!!), sSIZE!! + "", 1, Integer.parseInt(pPRICE!!), linkImg + "", subjectName + "")
        listOrder.add(item)

        obj.orderItems = listOrder as ArrayList<CartReques.OrderItem>
        editor.putString("Cart",gson!!.toJson(obj))
        editor.apply()
        mainObject = obj
        // Increments the shared counter and reports it to the hosting screen through
        // cardInterface.calc.
        G.cardCount++;
        cardInterface!!.calc(G.cardCount)
        return mainObject as CartReques
    }

    /**
     * Builds the first cart when none is stored. It combines one item, a single address from the
     * dialog (cityId defaults to "0"), the product code, the post type, and a text block of the
     * user's name, phone and address. Every !! here needs getdata and the dialog to have run
     * first.
     */
    private fun prepareJson(): CartReques {

        val item = CartReques.OrderItem(Integer.parseInt(iID!!), sSIZE!!, 1,Integer.parseInt(pPRICE!!),linkImg!!,subjectName!!)
        listOrder.add(item)

        val addres = CartReques.Addres(
            null,
            cartDialog!!.mAddress.toString(),
            preferences!!.getString("cityId", "0"),
            cartDialog!!.mPostalCode.toString(),
            preferences!!.getString("city",""))
        // Cleared so the cart carries exactly one address.
        listAddress.clear()
        listAddress.add(addres)

            mainObject = CartReques(
                cCODE!!,
                cartDialog!!.postType.toString(),
                "  نام و نام خانوادگی :" +preferences!!.getString("name", "no_name") + " " +
                        preferences!!.getString("lastname", "no_lastname") + " کد ملی : " +
                        " شماره تلفن : " + " شماره موبایل : " +
                        preferences!!.getString("phone", "موبایل موجود نیست") + " شهر : " + cartDialog!!.mCity +
                        " آدرس : " + cartDialog!!.mAddress.toString() + " کد پستی : " + cartDialog!!.mPostalCode +
                        " توضیحات : " + cartDialog!!.mDescription.toString(),
                listOrder as ArrayList<CartReques.OrderItem>,
                listAddress,
                "",
                "mobile")

            // Replaces the stored cart, so the next cart() call takes the addToCartList path.
            editor.putString("Cart",gson!!.toJson(mainObject))
            editor.apply()


        G.cardCount++;
        cardInterface!!.calc(G.cardCount)
        return mainObject as CartReques
    }

    /**
     * Chooses the builder by whether a "Cart" string is stored. Both builders persist the cart and
     * increment the counter.
     */
    fun cart(): CartReques {
        return if (preferences!!.getString("Cart", "no Cart") != "no Cart") {
            addToCartList()
        } else {
            prepareJson()
        }
    }

    /**
     * Sets G.preferences to the "data" preferences before inflating. The row is inflated with
     * attachToRoot false so that RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, p: Int): KidsAdapter.ViewHolder {
        G.preferences = ctx.getSharedPreferences("data", Context.MODE_PRIVATE)
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_new_products, parent, false)
        return ViewHolder(itemView)

    }

    /**
     * One row per entry in data; an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return data.size
    }
}
