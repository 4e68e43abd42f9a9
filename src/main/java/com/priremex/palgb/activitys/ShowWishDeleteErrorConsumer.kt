/*
 * RxJava error handler that joins the throwable's message and localized message into one text and
 * shows it through G.toast.
 */
package com.priremex.palgb.activitys

import com.priremex.palgb.app.G

import io.reactivex.functions.Consumer

object ShowWishDeleteErrorConsumer : Consumer<Throwable> {
    override fun accept(error : Throwable) {
        //showing error message
        G.toast("error"+error.message+"    "+error.localizedMessage)
    }
}
