package com.priremex.palgb.activitys

import android.content.Intent
import android.view.View

internal class DescriptionClickListener(private val request: DataRequest) : View.OnClickListener {
    override fun onClick(view: View) {

        // The values are read when clicked, not when the listener is built. The key strings must
        // match those WebViewActivity reads.
        request.activity.startActivity(
            Intent(request.activity, WebViewActivity::class.java)
                .putExtra("description", request.activity.DescriptionTXT)
                .putExtra("name", request.activity.subject)
                .putExtra("id", request.activity.productId)
        )


    }

}
