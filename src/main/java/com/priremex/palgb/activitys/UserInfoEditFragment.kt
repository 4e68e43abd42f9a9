/*
 * Shows a profile-edit screen that fills its name and phone fields from the "data" shared
 * preferences, checks the input when the button is pressed, and sends it through APIInterface with
 * the stored token, e-mail and id. While the request is pending, the progress view f is shown and
 * the button label is cleared. On success, the server's name, lastname and phone are written back
 * to the same preferences, the password key is removed, and the container is swapped to
 * UserInfoFragment, which reads those keys.
 */
package com.priremex.palgb.activitys

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priremex.palgb.APIInterface
import com.priremex.palgb.R
import com.priremex.palgb.app.G
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_user_info_edit.view.*

class UserInfoEditFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view=inflater.inflate(R.layout.fragment_user_info_edit,container,false)
        var sharedPreferences = activity!!.getSharedPreferences("data", Context.MODE_PRIVATE)
        var api = APIInterface.create()
        // A field is prefilled only when the stored value has more than one character, so a
        // missing key, which falls back to the empty default, leaves the field blank.
        if (sharedPreferences.getString("name", "").toString().length>1){
            view!!.Name_Edit.setText(sharedPreferences.getString("name", "").toString())
        }
        if (sharedPreferences.getString("phone", "").toString().length>1){
            view!!.LastN_Edit.setText(sharedPreferences.getString("phone", "").toString())
        }

        view.Name_Edit.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_person_outline_black_24dp, 0)
        view.LastN_Edit.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_person_outline_black_24dp, 0)
        view.Password_Edit.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_vpn_key_black_24dp, 0)
        view.Password_Edit2.setCompoundDrawablesWithIntrinsicBounds( 0, 0,R.drawable.ic_vpn_key_black_24dp, 0)
        // The e-mail is only displayed, not edited, and a missing key shows the Persian fallback
        // text after the label.
        view.Email_Edit.text="پست الکترونیک ثبت شده: \n${sharedPreferences.getString("email", "نامشخص")}"
        view.f.indeterminateDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        view.Button_Edit.setOnClickListener {
            // The name needs at least 3 characters and the phone 9 to 11. For example, a 3-letter
            // name with a 10-digit phone passes, while any 8-digit phone falls through to the last
            // branch.
            if (view.Name_Edit.text.toString().length > 2 &&
                view.LastN_Edit.text.toString().length > 8 &&
                view.LastN_Edit.text.toString().length < 12){
                view.f.visibility=View.VISIBLE
                view.Button_Edit.text =""
                view.Password_Edit.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                // The token goes in as a Bearer header value. The name field fills both name
                // arguments, the phone goes in the fourth, and e-mail and id come from
                // preferences. The request runs on the io scheduler and both callbacks run on the
                // main thread, where the views can be touched.
                api.editUserInfo("Bearer ${sharedPreferences.getString("api_token", "no api_token")}",
                    view.Name_Edit.text.toString(),view.Name_Edit.text.toString(),
                    sharedPreferences.getString("email", "no_email").toString(),
                    view.LastN_Edit.text.toString(),
                    sharedPreferences.getString("id", "no_id").toString())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({

                                   view.f.visibility=View.GONE
                                   view.Button_Edit.text ="اجرای تغییرات"
                                   // Storing the server's returned values rather than the typed
                                   // ones keeps UserInfoFragment showing what the server accepted,
                                   // and apply writes them in the background.
                                   val editor = sharedPreferences.edit()
                                   editor.putString("name","${it.name}")
                                   editor.putString("lastname","${it.lastname}")
                                   editor.putString("phone","${it.phone}")
                                   editor.remove("password")
                                   editor.apply()
                                   G.toast("انجام شد")
                                   // The ?. chain skips the swap when activity is null, as when
                                   // the fragment has already been detached.
                                   activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.frameLayout,UserInfoFragment())?.commit()

                               }, {
                                   // On failure the spinner is hidden and the label restored so
                                   // the user can retry, and nothing is saved to preferences.
                                   view.f.visibility=View.GONE
                                   view.Button_Edit.text ="اجرای تغییرات"
                                   it.printStackTrace()
                               })


            } else if (view.LastN_Edit.text.toString().length in 9..11){
                // The mobile number is valid, so the name is what failed validation
                G.toast("نام و نام خانوادگی را به درستی وارد کنید")
            } else {
                // This branch is reached whenever the phone length is outside 9..11, whatever the
                // name holds.
                G.toast("شماره موبایل را به درستی وارد کنید")
            }
        }
        return view
    }
}
