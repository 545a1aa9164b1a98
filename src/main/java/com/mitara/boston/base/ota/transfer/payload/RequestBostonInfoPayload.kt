/*
 * Request for Boston device information, sent with no fields under type code 6.
 */
package com.mitara.boston.base.ota.transfer.payload

/**
 * 请求Boston 设备信息传输payload
 *
 */
class RequestBostonInfoPayload : Payload() {
    override fun type(): Int {
        return 6
    }

    override fun toString(): String {
        return "RequestBostonInfo request"
    }
}
