/*
 * On click, opens WebViewActivity from the activity held by the listener, passing its
 * DescriptionTXT, subject and productId under the extra keys description, name and id.
 */
package com.priremex.palgb.activitys

import android.content.Intent
import android.view.View

internal class DescriptionClickListener(private val listener: DataResponseListener) : View.OnClickListener {
    override fun onClick(view: View) {

        listener.showActivity.startActivity(
            Intent(listener.showActivity, WebViewActivity::class.java)
                .putExtra("description", listener.showActivity.DescriptionTXT)
                .putExtra("name", listener.showActivity.subject)
                .putExtra("id", listener.showActivity.productId)
        )


    }

}
