/*
 * Handles the phone's reboot request: a RequestBostonReboot payload starts a background sequence
 * that notifies the phone, waits one second and reboots the pad with reason "ota". The empty reply
 * is returned before any of that runs.
 */
package com.mitara.boston.pad.ota.transfer.requestcmd

import android.content.Context
import android.os.PowerManager
import com.google.gson.Gson
import com.mitara.boston.base.ota.transfer.payload.EmptyResponsePayload
import com.mitara.boston.base.ota.transfer.payload.Payload
import com.mitara.boston.base.ota.transfer.payload.RequestBostonReboot
import com.mitara.boston.base.ota.transfer.requestcmd.P2pCommand
import com.mitara.boston.pad.BostonApplication
import com.mitara.boston.pad.ota.transfer.NotifyPhone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Description: reboot command implementation
 */
class RequestRebootCommand : P2pCommand<Payload> {
    override fun checkParameter(jsonPayload: String): Payload {
        return Gson().fromJson(jsonPayload, RequestBostonReboot::class.java)
    }

    override fun execute(payload: Payload): Payload {
        // Other payload types are logged and ignored, but they still get an empty reply.
        if (payload is RequestBostonReboot) {
            reboot()
        } else {
            Timber.e("\"payload is not RequestBostonReboot, do nothing")
        }
        return EmptyResponsePayload()
    }

    override fun type(): Int {
        return 2
    }

    private fun reboot() {
        Timber.d("start reboot")
        GlobalScope.launch(Dispatchers.IO) {
            // rebootSoon completes, including its port retries, before the delay starts, so the
            // phone is told first.
            NotifyPhone.rebootSoon()
            delay(1000)
            // PowerManager.reboot is called on the main thread and needs the system reboot
            // permission to succeed.
            withContext(Dispatchers.Main) {
                val pm = BostonApplication.context.getSystemService(Context.POWER_SERVICE) as PowerManager
                pm.reboot("ota")
            }
        }
    }
}
