/*
 * RxJava success handler for a String result whose accept ignores the value.
 */
package com.priremex.palgb.activitys

import io.reactivex.functions.Consumer

object ShowWishDeleteSuccessConsumer : Consumer<String> {
    override fun accept(value : String) {
    }
}
