/*
 * Shows the shopping cart kept as JSON under "Cart" in the "data" preferences, lets the user check
 * a coupon and pick a bank path, then sends the user to a payment page in the browser. Each
 * onResume reparses the cart into listOrder, idLists and sum, which feed the RecyclerView, the
 * per-product coupon requests and the pay button's total. A coupon tap sends one getCopon request
 * per product id. The responses build sumAmount, and the last one to arrive makes
 * sendCartWithCopen subtract it from the total. Paying posts the cart, opens a URL built from
 * bank, the returned order id and the discount, and sets flagGoToPay. The next onResume then asks
 * the orders endpoint whether the first order is paid before it clears the cart.
 */
package com.priremex.palgb.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Toast

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson
import cn.pedant.SweetAlert.SweetAlertDialog
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.activitys.AboutActivity
import com.priremex.palgb.activitys.HomeActivity
import com.priremex.palgb.activitys.OrdersActivity
import com.priremex.palgb.adapters.CartListAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.CartReques
import com.priremex.palgb.models.CopenModel
import com.priremex.palgb.models.Orders

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONArray
import org.json.JSONException

class PayFragment : Fragment() {
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var Back_iconPay: ImageView? = null
    var DeleteCartfPay: ImageView? = null
    var btnGoToHomePay: Button? = null
    /**
     * Copy of the parsed cart items that backs the adapter; rows are removed from it directly when
     * the user deletes one.
     */
    var listOrder: MutableList<CartReques.OrderItem> = mutableListOf()
    var listAddress: MutableList<CartReques.Addres> = mutableListOf()
    /**
     * Set once a payment page has been opened, so onResume checks the order status with giveOrders
     * instead of only redrawing the cart.
     */
    var flagGoToPay:Boolean = false
    /**
     * Set true when any product's coupon check returns a status other than "error";
     * sendCartWithCopen attaches the coupon text only while it is true.
     */
    var flagHaveCopen:Boolean = false
    var lastCopen:String = ""

    var gson: Gson?=null
    var btnPay: Button? = null
    var llCopen: LinearLayout? = null
    var llMelat: LinearLayout? = null
    var llMelli: LinearLayout? = null
    var copon: Int = 0
    /**
     * Parsed cart from preferences; its orderItems stay index-aligned with listOrder and idLists
     * and it is the body posted by sendCart.
     */
    var new: CartReques?=null

    var mainObject: CartReques?=null
    lateinit var  v :View
    var cartJson: String? = null
    var ID: Int? = null
    val apiInterface=APIInterface.Factory.create()
    private val disposables = CompositeDisposable()

    var btnGetCopen:Button? = null
    var pbCopen:ProgressBar? = null
    var etGetCopen:EditText? = null
    private var param1: String? = null
    private var param2: String? = null
    var imgMelat:ImageView? = null
    var imgMelli:ImageView? = null
    /**
     * Total shown on the pay button: the sum of item prices, less sumAmount after a coupon check.
     */
    var sum:Int = 0
    /**
     * Discount collected from coupon responses; a value above zero makes sendCart take the coupon
     * branch.
     */
    var sumAmount:Int = 0
    var flagCopen:Boolean=true
    /**
     * Last coupon text submitted, so tapping the button again with the same code sends no new
     * requests; onResume clears it.
     */
    var newCopen:String=""
    /**
     * Path segment of the payment URL, switched by the two bank images.
     */
    var bank:String="paymeli"
    /**
     * copuntest of the latest coupon response, appended to the payment URL.
     */
    var copenType :Int = 0
    var radioGroup: RadioGroup? = null
    lateinit var radioButton: RadioButton
    var amountList :ArrayList<Int> = arrayListOf()
    /**
     * Counts coupon responses from 1 so the response that makes it equal idLists.size is the last
     * one of a round.
     */
    var i = 1
    /**
     * Product ids in the same order as new.orderItems, one coupon request per entry.
     */
    var idLists:ArrayList<Int> = arrayListOf()
    /**
     * Fetches the user's orders and looks at the first entry only: "paid" in any letter case
     * clears the stored cart and opens the orders screen, anything else redraws the cart, and an
     * empty array only shows a toast.
     */
    private fun giveOrders(){
        val queue = Volley.newRequestQueue(context)
        val sendReq = object : StringRequest(Request.Method.GET, "https://store.example/panel/api/orders",Response.Listener { response ->
            try{
                var jb = JSONArray(response)
                if (jb.length()>0){
                    val Order = jb.getJSONObject(0)
                    var orders = Orders()
                    orders.setStatus(Order.getString("status"))
                    Log.e("sssss",orders.getStatus().toString())

                    // Hides the pay and coupon controls and writes the "no Cart" marker that
                    // prepareJsonDataFromShared treats as an empty cart.
                    if ("paid".equals(orders.getStatus(),true)){
                    Log.e("Paid",orders.getStatus().toString())
                    btnPay!!.visibility=View.GONE
                    llCopen!!.visibility=View.GONE
                    G.cardCount=0
                    view!!.findViewById<RelativeLayout>(R.id.rlNoCardPay).visibility = View.VISIBLE
                    preferences.edit().putString("Cart","no Cart").apply()
                    listOrder.clear()
                    Toast.makeText(context, "پرداخت شما با موفقیت انجام شد.", Toast.LENGTH_LONG).show()
                    startActivity(Intent(context,OrdersActivity::class.java))
}else{
                    Log.e("unPaid",orders.getStatus().toString())
                    setupRecyclerview()

                }}else{
                    Toast.makeText(context, "سفارشی ثبت نشده است", Toast.LENGTH_SHORT).show()
                }
            } catch (ex : JSONException ) {
                // A malformed body is only printed; the screen is left as it was.
                ex.printStackTrace()
            }
        }, Response.ErrorListener { error ->
            Log.i("TAG", error.toString())
            Toast.makeText(context, "مشکل در دریافت اطلاعات", Toast.LENGTH_SHORT).show()
        }) {
            override fun getHeaders(): MutableMap<String, String> {
                var headers = HashMap<String, String>()
                // Sends the stored api_token as a bearer token, or the literal "no token" when
                // none is saved.
                headers.put("Authorization", "Bearer "+preferences.getString("api_token","no token")!!)
                return headers
            }
        }
        // Turns off Volley's response cache so each return from the payment page reads the current
        // status instead of an earlier answer.
        sendReq.setShouldCache(false)
        queue.add(sendReq)
    }

    /**
     * Rebuilds all cart state each time the fragment returns to the foreground, including after
     * the browser payment page.
     */
    override fun onResume() {
        super.onResume()
        G.Activity = context as AppCompatActivity?
        G.context = context
        flagCopen=true
        preferences= context!!.getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences.edit()
        gson = Gson()
        // prepareJsonDataFromShared appends to idLists and adds to sum without resetting them, so
        // both are zeroed here first; otherwise every resume would count the items again.
        idLists.clear()
        sum = 0
        sumAmount = 0
        i = 1
        newCopen = ""
        Log.e("flagGoToPay",flagGoToPay.toString())
// After a payment attempt the server decides whether the cart is emptied; otherwise the cart is
// simply reloaded from preferences.
if (flagGoToPay){
   giveOrders()

}else{
    setupRecyclerview()
}
        // Needs etGetCopen, which onCreateView binds; the fragment lifecycle runs onCreateView
        // before onResume.
        etGetCopen!!.setBackgroundColor(resources.getColor(R.color.txtbgColor))


    }

    /**
     * Requests the coupon in etGetCopen for one product; several calls run at once, one per entry
     * in idLists.
     */
    private fun checkCopen(productID:Int) {

        lastCopen = etGetCopen!!.text.toString()
        disposables.add(apiInterface.getCopon(etGetCopen!!.text.toString(),productID.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({result ->
                Log.e("checkCopen status: ",result.status.toString())
                if (!"error".equals(result.status,true)){
                    flagHaveCopen=true
                    pbCopen!!.visibility=View.GONE
                    btnGetCopen!!.text = "اعمال کوپن"
                    etGetCopen!!.setBackgroundColor(resources.getColor(R.color.payBackground))

                }
                var mainObject = Gson().fromJson(result.result, CopenModel::class.java)
                // When copuntest is 0 each product's amount adds up, e.g. 10 and 20 give sumAmount
                // 30; otherwise the latest response's amount replaces the total.
                if (mainObject.copuntest ==0){
                    sumAmount += mainObject.amount
                }else{
                sumAmount = mainObject.amount
                    Log.e("emounttt",sumAmount.toString())

                }

                Log.e("sumAmount again",sumAmount.toString()+"-------"+mainObject.amount)
                copenType = mainObject.copuntest
                Log.e("sumAmount again2",sumAmount.toString()+"-------"+mainObject.amount)
                // Responses can come back in any order, so completion is decided by count: with 3
                // products i goes 1, 2, 3 and only the third response recomputes the total.
                if (i==idLists.size){
                    Log.e("sumAmount22",sumAmount.toString())
                    sendCartWithCopen()
                }
                i++


            },{   error ->
                if (i==idLists.size){
                    Log.e("sumAmount11",sumAmount.toString())
                    sendCartWithCopen()
                }
                i++
                pbCopen!!.visibility = View.GONE
                btnGetCopen!!.text = "اعمال کوپن"
                Log.e("coen","error"+error.localizedMessage+"    "+error.message)

            }))


    }

    /**
     * Sets the cart's coupon field and recomputes the displayed total from the items minus the
     * collected discount; nothing is sent to the server here.
     */
    private fun sendCartWithCopen(){
       // A blank field or a round in which no product accepted the code leaves the coupon empty.
       if (etGetCopen!!.text.trim().length >0 && flagHaveCopen){
           new!!.coupon = etGetCopen!!.text.toString()
       }else{
           new!!.coupon = ""
       }
        sum = 0

        // Recomputed from the items rather than from the running sum, so repeated rounds do not
        // subtract the discount twice.
        for (i in 0 until new!!.orderItems.size){
            sum += new!!.orderItems[i].price
        }

        // Example: prices 100 and 200 with sumAmount 30 give a total of 270.
        sum = sum-sumAmount
        Log.e("sum",sum.toString()+"======"+sumAmount+"------"+idLists.size)

        Log.e("new",new.toString())
        btnPay!!.text = " پرداخت ${G.getDecimalFormattedString("" + sum.toString())} تومان "

    }

    /**
     * Posts the cart with no discount and opens the payment page for the order id the server
     * returns.
     */
    private fun sendCartWithOutCopen(){
        Log.e("new",new!!.coupon.toString()+"--")

        Log.e("cart",new.toString())

        disposables.add(apiInterface.sendCart("Bearer "+preferences.getString("api_token","no token"),new!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({result ->
                Log.e("send again","yes"+result.toString())
             openUrl(result.id)

                btnPay!!.text = " پرداخت ${G.getDecimalFormattedString("" + sum.toString())} تومان "

            },{   error ->
                Log.e("send again","no"+error.message+"   "+error.localizedMessage)

            }))

    }

    /**
     * Opens the payment page in the browser with a zero discount segment for the given order id.
     */
    private fun openUrl(id:Int){
        var intent= Intent(Intent.ACTION_VIEW,Uri.parse("https://store.example/panel/"+bank+"/"+id+"/0/1/bbbmeli"))
        // Set before the browser opens so the onResume that follows the payment checks the order
        // status.
        flagGoToPay=true
        context!!.startActivity(intent)
    }

    /**
     * Handles the pay button: a collected discount sends the cart and a URL carrying sumAmount and
     * copenType, and no discount uses sendCartWithOutCopen.
     */
    private fun sendCart(){
        if (sumAmount>0){
            Log.e("pay","with copen")
            Log.e("sum",sum.toString()+" amounttt"+sumAmount)
            btnPay!!.text = " پرداخت ${G.getDecimalFormattedString("" + sum.toString())} تومان "



            disposables.add(apiInterface.sendCart("Bearer "+preferences.getString("api_token","no token"),new!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({result ->
                    ID = result.id
                    Log.e("send again","yes"+result.toString())
                    Log.e("url ","https://store.example/panel/"+bank+"/"+ID+"/"+sumAmount+"/"+copenType)
                    var intent= Intent(Intent.ACTION_VIEW,Uri.parse("https://store.example/panel/"+bank+"/"+ID+"/"+sumAmount+"/"+copenType))

                    // Cleared after the page opens, so a later tap takes the no-discount branch
                    // unless a coupon is checked again.
                    sumAmount= 0
                    sum = 0
                    flagGoToPay=true
                    context!!.startActivity(intent)

                },{   error ->
                    Toast.makeText(context,"خطا در ارسال سبد خرید به درگاه بانک",Toast.LENGTH_SHORT).show()
                    Log.e("send again","no"+error.message+"   "+error.localizedMessage)

                }))
        } else{
            Log.e("pay","no copen")
            sendCartWithOutCopen()

        }
    }

    /**
     * Binds the views and wires the listeners; the cart itself is loaded in onResume because
     * setupRecyclerview reads view, which exists only after this returns.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
       savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
       var v = inflater.inflate(R.layout.fragment_pay, container, false)
        // Kept in the lateinit field v.
        this.v = v
        lastCopen = ""
        btnPay = v.findViewById(R.id.btnPay)
        llCopen = v.findViewById(R.id.llCopen)
        llMelat = v.findViewById(R.id.llMelat)
        llMelli = v.findViewById(R.id.llMelli)
        btnGoToHomePay = v.findViewById(R.id.btnGoToHomePay)
        imgMelat = v.findViewById(R.id.imgMelat)
        imgMelli = v.findViewById(R.id.imgMelli)
        btnGetCopen = v.findViewById(R.id.btnGetCopen)
        etGetCopen = v.findViewById(R.id.etGetCopen)

        DeleteCartfPay = v.findViewById(R.id.DeleteCartfPay)
        Back_iconPay = v.findViewById(R.id.Back_iconPay)
        pbCopen = v.findViewById(R.id.pbCopen)
        G.Activity = context as AppCompatActivity?
        G.context = context

        preferences= context!!.getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences.edit()

        btnPay!!.setOnClickListener {
        sendCart()
        }
        Back_iconPay!!.setOnClickListener {
            startActivity(Intent(context,AboutActivity::class.java))
        }
        imgMelat!!.setOnClickListener {

            // Highlights the chosen bank's row and resets the other one; only bank changes what
            // the payment URL contains.
            llMelat!!.setBackgroundColor(Color.parseColor("#99fafbff"))
            llMelli!!.setBackgroundColor(16777215)
        bank="pay"
        }
        imgMelli!!.setOnClickListener {
            llMelli!!.setBackgroundColor(Color.parseColor("#99fafbff"))
            llMelat!!.setBackgroundColor(16777215)
            bank="paymeli"
        }
        btnGoToHomePay!!.setOnClickListener {
            startActivity(Intent(context, HomeActivity::class.java))
        }
        // Editing the code drops the highlight that a successful check applies to the field.
        etGetCopen!!.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                           after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                       count: Int) {
                etGetCopen!!.setBackgroundColor(resources.getColor(R.color.txtbgColor))

            }
        })
        // Starts a coupon round only for a non-blank code that differs from the last one
        // submitted.
        btnGetCopen!!.setOnClickListener {
            if (etGetCopen!!.text.trim().length>0){
                Log.e("------------>>",flagCopen.toString()+"  "+newCopen+"  "+etGetCopen!!.text+"  lastCopenVariable  "+lastCopen)

                if (newCopen != etGetCopen!!.text.toString().trim()){
                    newCopen = etGetCopen!!.text.toString().trim()
                    pbCopen!!.visibility = View.VISIBLE
                    btnGetCopen!!.text = ""
                    // sumAmount and i are reset before the requests go out, because the responses
                    // accumulate into them.
                    sumAmount = 0
                    i = 1
                    Log.e("copon click"," yes   "+sumAmount+"   "+idLists.size)
                    // One request per product, since the server checks the code against each
                    // product id.
                    for (i in 0 .. idLists.size-1){
                        Log.e("for","infor")
                        checkCopen(idLists[i])
                    }



                }

            }else{
                Toast.makeText(context,"کوپن وارد نشده است",Toast.LENGTH_SHORT).show()
            }


        }


        // After confirmation, writes the "no Cart" marker, zeroes the badge count and hides the
        // list and pay controls.
        DeleteCartfPay!!.setOnClickListener {
            SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE)
                .setTitleText("خالی کردن سبد خرید")
                .setContentText(" آیا میخواهید سبد خرید خالی شود ؟")
                .setCancelText(" خیر ")
                .setConfirmText(" بله ")
                .showCancelButton(false)
                .setCancelClickListener { oDialog -> oDialog.dismiss() }
                .setConfirmClickListener { oDialog ->
                    oDialog.dismiss()
                    preferences.edit().putString("Cart","no Cart").apply()
                    G.cardCount = 0
                    Toast.makeText(context,"سبد خرید با موفقیت خالی شد",Toast.LENGTH_SHORT).show()
                    view!!.findViewById<RelativeLayout>(R.id.rlNoCardPay).visibility = View.VISIBLE
                    view!!.findViewById<RecyclerView>(R.id.rvCartListPay).visibility = View.GONE
                    DeleteCartfPay!!.visibility = View.GONE
                    btnPay!!.visibility = View.GONE
                    llCopen!!.visibility = View.GONE
                }
                .show()

        }




        return v

    }
    /**
     * Builds the adapter from the stored cart; the removal callback keeps listOrder, idLists,
     * new.orderItems, sum and the stored JSON in step by index.
     */
    private fun setupRecyclerview() {
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.rvCartListPay)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

       recyclerView.adapter = CartListAdapter(recyclerView.context, prepareJsonDataFromShared(), { index ->
           listOrder.removeAt(index)
           recyclerView.adapter!!.notifyItemRemoved(index)
           recyclerView.adapter!!.notifyItemRangeChanged(index, listOrder.size - index)
           // the total and the products the coupon is checked for follow the items left
           sum -= new!!.orderItems[index].price
           idLists.removeAt(index)
           btnPay!!.text = " پرداخت ${G.getDecimalFormattedString("" + sum.toString())} تومان "
           new!!.orderItems.removeAt(index)
           // Persists the shortened cart, so the removal survives the next onResume reload.
           editor.putString("Cart", gson!!.toJson(new))
           editor.apply()
           // Removing the last item hides the pay and coupon controls and shows the empty-cart
           // layout.
           if (recyclerView.adapter!!.itemCount == 0) {
               G.toast("سبد خرید شما خالی میباشد")
               btnPay!!.visibility = View.GONE
               llCopen!!.visibility = View.GONE
               view!!.findViewById<RelativeLayout>(R.id.rlNoCardPay).visibility = View.VISIBLE

           }
       }, 0)

        if (recyclerView.adapter!!.itemCount != 0) {
            btnPay!!.isEnabled = true
            DeleteCartfPay!!.visibility = View.VISIBLE

        } else {
            DeleteCartfPay!!.visibility = View.GONE

        }

        recyclerView.adapter!!.notifyDataSetChanged()

    }

    /**
     * Parses the stored cart into new and listOrder and appends product ids and prices to idLists
     * and sum; callers must zero those two first.
     */
    private fun prepareJsonDataFromShared(): List<CartReques.OrderItem> {

        listOrder.clear()

        cartJson = preferences.getString("Cart", "no Cart")
        // The "no Cart" marker is compared case-sensitively; any other stored text is parsed as a
        // CartReques.
        if (!("no Cart").equals(cartJson, false)) {
            new = gson?.fromJson(cartJson, CartReques::class.java)
if (new!!.orderItems.size>0){
    listOrder.addAll(new!!.orderItems)
}else{
    G.toast("سبد خرید شما خالی میباشد")
    btnPay!!.visibility=View.GONE
    llCopen!!.visibility=View.GONE
    G.cardCount = 0
    view!!.findViewById<RelativeLayout>(R.id.rlNoCardPay).visibility = View.VISIBLE
}
            Log.e("basket", "${new!!.orderItems.size}     ${G.cardCount}")
            // Keeps the shared badge count equal to the number of stored items.
            G.cardCount = new!!.orderItems.size

            Log.e("basket", "${new!!.orderItems.size}     ${G.cardCount}")

        } else {
            G.cardCount = 0
            btnPay!!.visibility=View.GONE
            llCopen!!.visibility=View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rlNoCardPay).visibility = View.VISIBLE
        }

            // No cart stored yet leaves nothing to count
            for (i in 0 until (new?.orderItems?.size ?: 0)){
                Log.e("new cart222---",new!!.orderItems[i].price.toString())
// idLists[i] matches new.orderItems[i], which the removal callback depends on when it removes both
// at the same index.
idLists.add(new!!.orderItems[i].productId)
                Log.e("new carnumber",new!!.orderItems[i].productId.toString()+"--")

                Log.e("new carnumber",idLists[i].toString())
                sum += new!!.orderItems[i].price
            }



        // Formats the accumulated total onto the pay button; with no stored cart the total stays
        // 0.
        btnPay!!.text = " پرداخت ${G.getDecimalFormattedString("" + sum.toString())} تومان "

        return listOrder

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the two values newInstance puts in the arguments bundle, if any were supplied.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onDestroyView() {
        // Cancels pending coupon and cart requests so their callbacks do not touch views of a
        // destroyed layout; clear leaves the container usable for the next view.
        disposables.clear()
        super.onDestroyView()
    }



    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment PayFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            PayFragment().apply {
                // The values travel in the arguments bundle, which onCreate reads back.
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
