package com.priremex.palgb.activitys

import android.view.View

internal class BackClickListener(private val listener: DataResponseListener) : View.OnClickListener {
    override fun onClick(view: View) {
        // Back is routed through the activity held by the listener, not handled here.
        listener.showActivity.onBackPressed()
    }

}
