/*
 * Payload subclass whose only addition is reporting type code 12.
 */
package com.mitara.boston.base.casthal.cmd

import com.mitara.boston.base.ota.transfer.payload.Payload

class PayloadShutdownJalnenix : Payload() {
    override fun type() = 12
}
