/*
 * Shows the shopping cart kept as JSON in the private "data" preferences under the "Cart" key,
 * where the string "no Cart" marks a missing or cleared cart. Each onResume parses that JSON into
 * listOrder, hands the same list to a CartListAdapter, sets the shared G.cardCount and reports it
 * to the host through CardInterface.calc. Deleting a row removes it from both listOrder and the
 * parsed CartReques at the same position and writes the JSON back. The delete icon's dialog resets
 * the stored cart to "no Cart", the send button opens PayActivity and the home button swaps in
 * BrandsFragment.
 */
package com.priremex.palgb.fragment

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import com.google.gson.Gson
import cn.pedant.SweetAlert.SweetAlertDialog
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.activitys.PayActivity
import com.priremex.palgb.adapters.CartListAdapter
import com.priremex.palgb.app.G
import com.priremex.palgb.models.CartReques

import kotlin.jvm.JvmStatic

class CardFragment : Fragment() {



    private var param1: String? = null
    private var param2: String? = null
    /**
     * Set in onCreateView by casting the host context, so the hosting activity must implement
     * CardInterface or that cast throws ClassCastException.
     */
    internal var cardInterface: CardInterface? = null
    var btnSendCartf: Button? = null
    var btnGoToHome: Button? = null
    var DeleteCartf: ImageView? = null
    /**
     * Filled from the stored cart by prepareJsonDataFromShared and handed to the adapter as the
     * same list object. Its order matches new.orderItems, and the delete callback relies on that
     * to remove the same position from both.
     */
    var listOrder = mutableListOf<CartReques.OrderItem>()
    var listAddress = mutableListOf<CartReques.Addres>()
    val apiInterface = APIInterface.create()

    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    lateinit var v: View
    var gson: Gson? = null
    /**
     * Last cart parsed from preferences. The delete callback edits and re-serialises it, so it
     * must be loaded before any row is removed.
     */
    var new: CartReques? = null
    var mainObject: CartReques? = null
    var cartJson: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the values newInstance stored under the same keys. With no arguments both stay
        // null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_card, container, false)


        cardInterface = context as CardInterface

        btnSendCartf = v.findViewById(R.id.btnSendCartf)
        btnGoToHome = v.findViewById(R.id.btnGoToHome)


        DeleteCartf = v.findViewById(R.id.DeleteCartf)


        G.Activity = context as AppCompatActivity?
        G.context = context

        preferences = context!!.getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences.edit()

        // Only starts PayActivity; the cart is not put into the intent.
        btnSendCartf!!.setOnClickListener {

            startActivity(Intent(context, PayActivity::class.java))

        }

        btnGoToHome!!.setOnClickListener {


            val backFragment = BrandsFragment()
            val fragmentManager = activity!!.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fragmentHolder, backFragment)
            // Adding to the back stack lets the Back button return to this cart screen.
            transaction.addToBackStack(null)
            transaction.commit()


        }

        DeleteCartf!!.setOnClickListener {


            SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("خالی کردن سبد خرید")
                    .setContentText(" آیا میخواهید سبد خرید خالی شود ؟")
                    .setCancelText(" خیر ").setConfirmText(" بله ")
                    .showCancelButton(false)
                    .setCancelClickListener(object : SweetAlertDialog.OnSweetClickListener {
                        override fun onClick(sDialog: SweetAlertDialog) {

                            sDialog.dismiss()

                        }
                    })
                    .setConfirmClickListener(object : SweetAlertDialog.OnSweetClickListener {
                        override fun onClick(sDialog: SweetAlertDialog) {

                            sDialog.dismiss()

                            // Writing the sentinel instead of removing the key makes
                            // prepareJsonDataFromShared take its no-cart branch on the next
                            // onResume.
                            preferences.edit().putString("Cart", "no Cart")
                                .apply()

                            G.cardCount = 0
                            // Tells the host the cart now holds zero items.
                            cardInterface!!.calc(G.cardCount)
                            Toast.makeText(context, "سبد خرید با موفقیت خالی شد", Toast.LENGTH_SHORT).show()

                            view!!.findViewById<RelativeLayout>(R.id.rlNoCard).visibility = View.VISIBLE


                            view!!.findViewById<RecyclerView>(R.id.rvCartList)

                                .visibility = View.GONE

                            DeleteCartf!!.visibility = View.GONE

                            btnSendCartf!!.visibility = View.GONE

                        }
                    })

                    .show()


        }

        return v
    }

    /**
     * Runs after onCreateView, so view is set. It creates gson before setupRecyclerview because
     * parsing the stored cart needs it, and each return to the screen reloads the cart from
     * preferences.
     */
    override fun onResume() {
        super.onResume()
        G.Activity = context as AppCompatActivity?
        G.context = context

        preferences = context!!.getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences.edit()

        gson = Gson()
        setupRecyclerview()
    }


    companion object {


        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            CardFragment().apply {
                arguments = Bundle().apply {
                    putString("param1", param1)
                    putString("param2", param2)
                }
            }
    }


    /**
     * Implemented by the host activity to receive the current item count whenever it changes.
     */
    interface CardInterface {
        fun calc(Card: Int)
    }


    private fun setupRecyclerview() {
        val rvCartlist = view!!.findViewById<RecyclerView>(R.id.rvCartList)
        rvCartlist.layoutManager = LinearLayoutManager(rvCartlist.context)
        rvCartlist.adapter =
                CartListAdapter(rvCartlist.context, prepareJsonDataFromShared(), { position ->
                    listOrder.removeAt(position)

                    rvCartlist.adapter!!.notifyItemRemoved(position)
                    rvCartlist.adapter!!.notifyItemRangeRemoved(position, listOrder.size)
                    rvCartlist.adapter!!.notifyDataSetChanged()

                    // keep the stored cart in step with the list shown
                    new!!.orderItems.removeAt(position)
                    // Example: with three stored items, removing position 1 leaves two in both
                    // lists, the saved JSON holds two items and calc(2) is sent.
                    editor.putString("Cart", gson!!.toJson(new))
                    editor.apply()


                    if (rvCartlist.adapter!!.itemCount == 0) {
                        G.toast("سبد خرید شما خالی میباشد")
                        G.cardCount = 0
                        cardInterface!!.calc(G.cardCount)
                        btnSendCartf!!.visibility = View.GONE
                        view!!.findViewById<RelativeLayout>(R.id.rlNoCard).visibility = View.VISIBLE
                    }
                    // Runs even after the empty branch above, where it sets the count to 0 again.
                    G.cardCount = rvCartlist.adapter!!.itemCount
                    cardInterface!!.calc(G.cardCount)

                }, 1)
        // An empty list hides the delete icon. The empty layout was already shown by
        // prepareJsonDataFromShared. A filled list shows the list and send button again and hides
        // the empty layout, which an earlier empty cart may have left the other way.
        if (rvCartlist.adapter!!.itemCount == 0) {
            DeleteCartf!!.visibility = View.GONE
        } else {
            btnSendCartf!!.isEnabled = true
            btnSendCartf!!.visibility = View.VISIBLE
            rvCartlist.visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.rlNoCard).visibility = View.GONE
            DeleteCartf!!.visibility = View.VISIBLE
        }
        rvCartlist.adapter!!.notifyDataSetChanged()
    }

    /**
     * Returns listOrder after refilling it. As a side effect it sets G.cardCount, and for an empty
     * or missing cart it shows the empty layout and hides the send button.
     */
    private fun prepareJsonDataFromShared(): MutableList<CartReques.OrderItem> {

        listOrder.clear()


        cartJson = preferences.getString("Cart", "no Cart")
        // The default "no Cart" covers both a missing key and a cart cleared by the delete dialog.
        if (!cartJson.equals("no Cart")) {
            new = gson?.fromJson(cartJson, CartReques::class.java)

            if (new!!.orderItems.size > 0) {

                listOrder.addAll(new!!.orderItems)


            } else {
                G.toast("سبد خرید شما خالی میباشد")
                btnSendCartf!!.visibility = View.GONE
                G.cardCount = 0
                cardInterface!!.calc(G.cardCount)
                view!!.findViewById<RelativeLayout>(R.id.rlNoCard).visibility = View.VISIBLE


            }
            Log.e("basket", "" + new!!.orderItems.size.toString() + "     " + G.cardCount.toString())
            // Overrides the count in both branches: a parsed cart with no items gives 0, and five
            // items give 5.
            G.cardCount = new!!.orderItems.size
            cardInterface!!.calc(G.cardCount)
            Log.e("basket", "" + new!!.orderItems.size.toString() + "     " + G.cardCount.toString())
        } else {
            G.cardCount = 0
            cardInterface!!.calc(G.cardCount)

            btnSendCartf!!.visibility = View.GONE
            view!!.findViewById<RelativeLayout>(R.id.rlNoCard).visibility = View.VISIBLE

        }



        return listOrder

    }


}
