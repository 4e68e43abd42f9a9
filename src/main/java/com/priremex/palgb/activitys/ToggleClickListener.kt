/*
 * A click launches WebViewActivity from the listener's activity, passing DescriptionTXT, subject
 * and productId as the description, name and id extras, exactly as the description click listener
 * does.
 */
package com.priremex.palgb.activitys

import android.content.Intent
import android.view.View

internal class ToggleClickListener(private val listener: DataResponseListener) : View.OnClickListener {
    override fun onClick(view: View) {

        listener.showActivity.startActivity(
            Intent(listener.showActivity, WebViewActivity::class.java)
                .putExtra("description", listener.showActivity.DescriptionTXT)
                .putExtra("name", listener.showActivity.subject)
                .putExtra("id", listener.showActivity.productId)
        )


    }

}
