package com.priremex.palgb.activitys

import android.content.Intent
import android.view.View

internal class ToggleClickListener(private val request: DataRequest) : View.OnClickListener {
    override fun onClick(view: View) {

        // The extras are read at click time, so they carry the activity's current values. The
        // receiver must use the same key strings.
        request.activity.startActivity(
            Intent(request.activity, WebViewActivity::class.java)
                .putExtra("description", request.activity.DescriptionTXT)
                .putExtra("name", request.activity.subject)
                .putExtra("id", request.activity.productId)
        )


    }

}
