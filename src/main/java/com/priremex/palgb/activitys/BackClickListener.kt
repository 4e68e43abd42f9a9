package com.priremex.palgb.activitys

import android.view.View

internal class BackClickListener(private val request: DataRequest) : View.OnClickListener {
    override fun onClick(view: View) {
        // Back is routed through the activity held by the request, not handled here.
        request.activity.onBackPressed()
    }

}
