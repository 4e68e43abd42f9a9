/*
 * Hosts either UserInfoEditFragment or UserInfoFragment in frameLayout, chosen by the userInfo
 * extra, and records itself in G.Activity on each resume.
 */
package com.priremex.palgb.activitys

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.priremex.palgb.R
import com.priremex.palgb.app.G

class UserActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user)
        // Kotlin's == on a String? is null-safe, so a missing extra or any value other than "edit"
        // selects UserInfoFragment.
        if (intent.getStringExtra("userInfo") == "edit"){
            supportFragmentManager.beginTransaction().apply {
                add(R.id.frameLayout , UserInfoEditFragment())
            }.commit()
        }
        else {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.frameLayout , UserInfoFragment())
            }.commit()
        }
    }

    override fun onResume() {
        super.onResume()
        G.Activity = this
    }
}
