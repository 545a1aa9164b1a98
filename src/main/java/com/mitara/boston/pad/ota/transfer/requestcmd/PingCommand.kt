/*
 * Handles the phone's ping by parsing it as a PingPayload and always answering with an empty
 * payload. When a stored flag asks for it, the ping also triggers a one-time update-success report
 * to the phone.
 */
package com.mitara.boston.pad.ota.transfer.requestcmd

import com.google.gson.Gson
import com.mitara.boston.base.ota.data.OtaStatus
import com.mitara.boston.base.ota.transfer.payload.EmptyResponsePayload
import com.mitara.boston.base.ota.transfer.payload.Payload
import com.mitara.boston.base.ota.transfer.payload.PingPayload
import com.mitara.boston.base.ota.transfer.requestcmd.P2pCommand
import com.mitara.boston.pad.ota.transfer.NotifyPhone
import com.mitara.boston.pad.ota.utils.BostonSystemUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class PingCommand : P2pCommand<Payload> {

    override fun checkParameter(jsonPayload: String): Payload {
        return Gson().fromJson(jsonPayload, PingPayload::class.java)
    }

    override fun execute(payload: Payload): Payload {
        Timber.d("receive PingCommand payload: $payload")
        // A missing key reads as false, and the flag is cleared before sending, so a later ping
        // never repeats the report even if this send fails.
        if (OtaStatus.mmkv.getBoolean(OtaStatus.NOTIFY_PHONE_OTA_SUCCESS_WHEN_RECONNECT.name, false)) {
            OtaStatus.clear(OtaStatus.NOTIFY_PHONE_OTA_SUCCESS_WHEN_RECONNECT)
            Timber.d("has flag NOTIFY_PHONE_OTA_SUCCESS_WHEN_RECONNECT, so notify phone update success")
            // The reply returns without waiting for the post and its port retries.
            GlobalScope.launch(Dispatchers.IO) { //在异步线程中发送
                NotifyPhone.sendUpdateSuccess(BostonSystemUtils.getModVersion())
            }
        }
        return EmptyResponsePayload()
    }

    override fun type(): Int {
        return 11
    }
}
