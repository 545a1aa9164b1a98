/*
 * Answers the phone's info request with the pad's info, after Gson parses the request JSON as a
 * RequestBostonInfoPayload. While a ROM download is under way, the reported abUpdateState is
 * adjusted before the info is wrapped in a ResponseBostonInfoPayload.
 */
package com.mitara.boston.pad.ota.transfer.requestcmd

import com.google.gson.Gson
import com.mitara.boston.base.ota.transfer.payload.EmptyResponsePayload
import com.mitara.boston.base.ota.transfer.payload.Payload
import com.mitara.boston.base.ota.transfer.payload.RequestBostonInfoPayload
import com.mitara.boston.base.ota.transfer.payload.ResponseBostonInfoPayload
import com.mitara.boston.base.ota.transfer.requestcmd.P2pCommand
import com.mitara.boston.pad.BostonApplication
import com.mitara.boston.pad.ota.state.BostonOtaStateController
import com.mitara.boston.pad.ota.utils.BostonSystemUtils
import timber.log.Timber

/**
 * Description: requestBostonInfo command implementation
 */
class RequestBostonInfoCommand : P2pCommand<Payload> {

    override fun checkParameter(jsonPayload: String): Payload {
        return Gson().fromJson(jsonPayload, RequestBostonInfoPayload::class.java)
    }

    override fun execute(payload: Payload): Payload {
        Timber.d("Request boston info")
        // Any other payload type gets an EmptyResponsePayload instead of info.
        if (payload is RequestBostonInfoPayload) {
            val bostonInfo = BostonSystemUtils.getBostonInfo(BostonApplication.context)
            // Only states 1 and -1 are overridden: for example, -1 with isDownloadingRom true is
            // sent as 2, while -1 with it false, or state 0, goes out unchanged.
            if (bostonInfo.abUpdateState == 1
                || bostonInfo.abUpdateState == -1
            ) {
                // while the ROM is downloading, report the update as in progress
                val installFlag = BostonOtaStateController.isDownloadingRom
                if (installFlag) {
                    bostonInfo.abUpdateState = 2
                }
            }

            Timber.d("getBostonInfo: $bostonInfo")
            return ResponseBostonInfoPayload(
                bostonInfo
            )
        }
        return EmptyResponsePayload()
    }

    override fun type(): Int {
        return 6
    }
}
