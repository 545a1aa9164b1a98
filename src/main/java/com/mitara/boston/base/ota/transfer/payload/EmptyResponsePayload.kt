/*
 * Empty reply payload sent under message type code 7.
 */
package com.mitara.boston.base.ota.transfer.payload

class EmptyResponsePayload : Payload() {
    override fun type(): Int {
        return 7
    }
}
