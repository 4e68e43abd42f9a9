/*
 * RxJava error handler that prints the throwable's stack trace and shows nothing on screen.
 */
package com.priremex.palgb.activitys

import io.reactivex.functions.Consumer

object ShowWishlistPostErrorConsumer : Consumer<Throwable> {
    override fun accept(error : Throwable) {
        //showing error message
        error.printStackTrace()

    }
}
