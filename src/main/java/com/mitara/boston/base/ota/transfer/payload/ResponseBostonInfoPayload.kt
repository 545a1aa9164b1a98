/*
 * Returns the BostonInfo object inside the JSON envelope under type code 8.
 */
package com.mitara.boston.base.ota.transfer.payload

import com.mitara.boston.base.ota.data.BostonInfo

class ResponseBostonInfoPayload(var bostonInfo: BostonInfo) : Payload() {
    override fun type(): Int {
        return 8
    }
}
