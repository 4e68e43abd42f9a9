/*
 * RxJava success handler for an OkHttp response body that accepts a nullable body and ignores it.
 */
package com.priremex.palgb.activitys

import io.reactivex.functions.Consumer

import okhttp3.ResponseBody

object ShowWishlistPostSuccessConsumer : Consumer<ResponseBody> {
    override fun accept(value : ResponseBody?) {

    }
}
