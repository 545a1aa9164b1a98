/*
 * Request for gateway information with no fields, type code 9.
 */
package com.mitara.boston.base.ota.transfer.payload

class RequestGatewayPayload : Payload() {
    override fun type(): Int {
        return 9
    }
}
