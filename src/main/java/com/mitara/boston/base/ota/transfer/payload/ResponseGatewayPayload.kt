/*
 * Reply carrying the gateway IP string under type code 10.
 */
package com.mitara.boston.base.ota.transfer.payload

class ResponseGatewayPayload(var ip: String) : Payload() {
    override fun type(): Int {
        return 10
    }
}
