/*
 * Shows the stored profile from the "data" shared preferences and offers edit and log-out buttons.
 * E-mail and phone fall back to Persian placeholder text when missing, while name and lastname are
 * compared with sentinel defaults so that a prompt pointing to the edit screen can be shown
 * instead. Edit opens UserActivity with the extra userInfo=edit.
 */
package com.priremex.palgb.activitys

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.priremex.palgb.R
import kotlinx.android.synthetic.main.fragment_user_info.view.*

class UserInfoFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_user_info, container, false)
        val sharedPreferences = activity!!.getSharedPreferences("data", Activity.MODE_PRIVATE)
        view.Email_Info.text =
            "${sharedPreferences.getString("email", "ایمیل موجود نیست")}"
        view.Phone_Info.text =
            "${sharedPreferences.getString("phone", "موبایل موجود نیست")}"
        // The sentinel comes back only for an absent key, so a stored empty name shows as blank
        // rather than as the prompt.
        if (sharedPreferences.getString("name", "no_name") == "no_name"){
            view.Name_Info.text = "به قسمت ویرایش اطلاعات بروید"
        } else {
            view.Name_Info.text = "${sharedPreferences.getString("name", "no_name")}"
        }
        if (sharedPreferences.getString("lastname", "no_lastname") == "no_lastname"){
            view.Family_Info.text = "به قسمت ویرایش اطلاعات بروید"
        } else {
            view.Family_Info.text = "${sharedPreferences.getString("lastname", "no_lastname")}"
        }

        view.Edit_Button_Info.setOnClickListener {
            startActivity(
                Intent(context, UserActivity::class.java)
                    .putExtra("userInfo","edit")
            )
        }

        // Log out: wipe stored data but remember the last e-mail
        view.Exit_Button_Info.setOnClickListener {
            // The e-mail is read before clearing, because clear removes the email key too.
            var emailout = sharedPreferences.getString("email", "")
            sharedPreferences.edit().clear().apply()
            // The two apply calls run in order, so emailout is written after the clear, and a
            // missing e-mail is kept as an empty string.
            sharedPreferences.edit().putString("emailout", "$emailout").apply()
            startActivity(
                Intent(activity, SplashActivity::class.java)
            )
        }


        return view
    }
}
