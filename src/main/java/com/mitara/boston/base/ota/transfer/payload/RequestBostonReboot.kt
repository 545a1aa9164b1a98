/*
 * Asks the device to reboot under type code 2, with a flag for a delayed reboot.
 */
package com.mitara.boston.base.ota.transfer.payload

class RequestBostonReboot(var rebootLater: Boolean) : Payload() {
    override fun type(): Int {
        return 2
    }

    override fun toString(): String {
        return "RequestBostonReboot(rebootLater=$rebootLater)"
    }
}
