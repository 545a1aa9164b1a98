package com.mitara.boston.pad.casthal

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.mitara.boston.base.casthal.cmd.PayloadShutdownJalnenix
import com.mitara.boston.base.ota.transfer.payload.EmptyResponsePayload
import com.mitara.boston.base.ota.transfer.payload.Payload
import com.mitara.boston.base.ota.transfer.requestcmd.P2pCommand
import com.mitara.boston.pad.cast.JalneNixController
import javax.inject.Inject
import timber.log.Timber

/**
 * Handles message type 12 by tearing down casting.
 */
class ShutdownJalneNixCommand @Inject constructor() : P2pCommand<Payload> {
    @Inject
    lateinit var jalneNixController: JalneNixController

    override fun checkParameter(jsonPayload: String): Payload {

        // Parses into PayloadShutdownJalnenix; execute does not read its fields.
        return Gson().fromJson(jsonPayload, PayloadShutdownJalnenix::class.java)
    }


    /**
     * Disconnects first so the session ends while the service is still live, then releases
     * listening, on the main thread, where the cast library tears its screens down (the command
     * comes from the phone's HTTP server or the HAL); replies with an empty payload at once.
     */
    override fun execute(payload: Payload): Payload {
        Handler(Looper.getMainLooper()).post {
            jalneNixController.run {
                Timber.d("turn off with jalneNixController: ${jalneNixController}")
                disconnect()
                release()
            }
        }
        return EmptyResponsePayload()
    }

    override fun type(): Int {
        return 12
    }
}
