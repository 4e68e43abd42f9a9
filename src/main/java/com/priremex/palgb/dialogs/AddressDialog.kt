/*
 * Collects a delivery address, city, postal code and note in a dialog and validates them. It saves
 * the city and its id to shared preferences, then runs the addToCartList callback and closes.
 * onCreate pre-fills the city from the last save and wires the submit button. checkFields tests
 * the address, then the city, then the postal code, and stops at the first failing field with a
 * toast. The m-prefixed fields and postType are public and are set before addToCartList runs.
 */
package com.priremex.palgb.dialogs

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.priremex.palgb.R
import com.priremex.palgb.activitys.MainActivity
import com.priremex.palgb.app.G

/**
 * addToCartList runs once per submit that passes checkFields, after the fields are stored and
 * before dismiss.
 */
class AddressDialog(context: Context, val addToCartList: () -> Unit) : Dialog(context) {
    /**
     * Both are assigned in onCreate, so using them before the dialog is created throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor
    var mAddress: String? = null
    var mCity: String? = null
    var mPostalCode: String? = null
    var mDescription: String? = null
    /**
     * Set only when the spinner's selected item id is 0. Any other choice leaves the earlier
     * value, which is null on first use.
     */
    var postType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.custome_dialog_address)
        this.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        this.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        setCanceledOnTouchOutside(true)
        // "city" and "cityId" in the "data" file keep their values across
        // dialog openings.
        preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        editor = preferences.edit()
        val city = findViewById<EditText>(R.id.city)
        // With the empty default, a first-time user sees a blank city field.
        city.setText(preferences.getString("city", ""))
        val btnSubmit = findViewById<Button>(R.id.accept_for_cart)
        btnSubmit.setOnClickListener {
            if (checkFields()) {
                mCity = findViewById<EditText>(R.id.city).text.toString().trim()
                editor.putString("city", mCity)
                val spinner = findViewById<Spinner>(R.id.Spinner)
                if (spinner.selectedItemId.toInt() == 0) {
                    postType = "پست جمهوری اسلامی ایران"
                }
                // Looks up the city text as typed, trimmed. It must match a key of provincesMap exactly.
                editor.putString("cityId", MainActivity.provincesMap[mCity!!])
                // apply writes both keys asynchronously. If the lookup gives null, putString with
                // null removes any earlier cityId.
                editor.apply()
                // The note is neither trimmed nor required, so it may be empty.
                mDescription = findViewById<EditText>(R.id.desc_add).text.toString()
                addToCartList()
                dismiss()
            }
        }
    }

    fun showIt() {
        show()
    }

    private interface CloseAddress {
        fun close()
    }

    /**
     * Each branch stores the trimmed value before testing the next field, so a failure can leave
     * earlier fields updated.
     */
    private fun checkFields(): Boolean {
        if (findViewById<EditText>(R.id.address).text.toString().trim().isNotEmpty()) {
            mAddress = findViewById<EditText>(R.id.address).text.toString().trim()
            if (findViewById<EditText>(R.id.city).text.toString().trim().isNotEmpty()) {
                mCity = findViewById<EditText>(R.id.city).text.toString().trim()
                if (findViewById<EditText>(R.id.postalcode).text.toString()
                                .trim().isNotEmpty()) {
                    mPostalCode = findViewById<EditText>(R.id.postalcode).text.toString()
                            .trim()
                    // The length test uses the untrimmed text, so a 10-digit code with a trailing
                    // space fails. Digits are not checked, so any 10 characters pass.
                    if (findViewById<EditText>(R.id.postalcode).text.toString().length == 10) {
                        mPostalCode =
                                findViewById<EditText>(R.id.postalcode).text.toString().trim()
                        return true
                    } else {
                        G.toast("کدپستی باید 10 رقم باشد")
                        return false
                    }
                } else {
                    G.toast("کدپستی خالی است")
                    return false
                }
            } else {
                G.toast("شهر خالی است")
                return false
            }
        } else {
            G.toast("آدرس خالی است")
            return false
        }
    }
}
