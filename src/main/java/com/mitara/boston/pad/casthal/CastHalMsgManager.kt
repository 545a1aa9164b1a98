/*
 * Registers the injected shutdown command with MessageEventController; initConsumer must be called
 * after field injection, or the lateinit field is unset.
 */
package com.mitara.boston.pad.casthal

import com.mitara.boston.base.ota.transfer.MessageEventController
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class CastHalMsgManager @Inject constructor() {
    @Inject
    lateinit var jalnenixCommand: ShutdownJalneNixCommand

    fun initConsumer() {
        MessageEventController.addMessageAction(jalnenixCommand)
    }

}
