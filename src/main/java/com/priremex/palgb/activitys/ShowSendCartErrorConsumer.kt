/*
 * RxJava error handler that only prints the failure's stack trace.
 */
package com.priremex.palgb.activitys

import io.reactivex.functions.Consumer

object ShowSendCartErrorConsumer : Consumer<Throwable> {
    override fun accept(e : Throwable) {
        e.printStackTrace()
    }
}
