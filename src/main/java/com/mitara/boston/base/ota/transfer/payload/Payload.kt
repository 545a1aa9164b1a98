package com.mitara.boston.base.ota.transfer.payload

import com.google.gson.Gson

/**
 * 用于通信，传输数据的基类
 */
abstract class Payload {
    // Message type code carried in the MessageEvent envelope
    abstract fun type(): Int
    /**
     * Wraps this payload with its type code so the receiver can pick the class to parse into.
     */
    fun serializeToTransfer(): String {
        val messageEvent = MessageEvent(type(), this)
        return Gson().toJson(messageEvent)
    }
}
