/*
 * Ping message with no fields, sent under type code 11.
 */
package com.mitara.boston.base.ota.transfer.payload

class PingPayload : Payload() {
    override fun type(): Int {
        return 11
    }
}
