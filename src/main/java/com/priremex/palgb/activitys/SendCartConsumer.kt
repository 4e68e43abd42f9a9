/*
 * Receives a CartResponse from an RxJava stream and does nothing with it.
 */
package com.priremex.palgb.activitys

import com.priremex.palgb.models.CartResponse

import io.reactivex.functions.Consumer

object SendCartConsumer : Consumer<CartResponse> {
    override fun accept(cartResponse: CartResponse) {
    }
}
