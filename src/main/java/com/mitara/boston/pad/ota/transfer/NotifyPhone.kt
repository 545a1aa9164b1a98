/*
 * Builds OTA status payloads, serializes them and posts each one to the phone over HTTP through
 * sendCmdToPhone. The update-status senders differ only in the status code and the progress or
 * version fields they set, while sendDownloadStatus forwards a payload the caller has already
 * built. Every sender discards the Payload that sendCmdToPhone returns, so a failed post is only
 * logged.
 */
package com.mitara.boston.pad.ota.transfer

import com.mitara.boston.base.ota.transfer.TransferUtils
import com.mitara.boston.base.ota.transfer.payload.Payload
import com.mitara.boston.base.ota.transfer.payload.ResponseOtaDownloadStatus
import com.mitara.boston.base.ota.transfer.payload.ResponseOtaUpdateStatus
import java.io.IOException
import java.net.ConnectException
import timber.log.Timber

object NotifyPhone {

    /**
     * pad apply update success
     */
    fun sendUpdateSuccess(currentModVersion: String) {
        Timber.d("sendUpdateFinish success")
        // Status 2 is sent with progress fixed at 100 and the current mod version.
        ResponseOtaUpdateStatus(2, progress = 100, currentModVersion = currentModVersion).serializeToTransfer().also {
            sendCmdToPhone(it)
        }
    }

    /**
     *   send update failed to phone
     */
    fun otaUpdateFailed(currentModVersion: String) {
        Timber.d("otaUpdateFailed currentModVersion: $currentModVersion")
        // Status 3 carries progress -1 rather than a percentage.
        ResponseOtaUpdateStatus(3, progress = -1, currentModVersion = currentModVersion).serializeToTransfer().also {
            sendCmdToPhone(it)
        }
    }

    /**
     *   singal phone that pad is start updating
     */
    fun sendStartUpdating(percent: Int = 0, isIndeterminate: Boolean = false) {
        Timber.d("sendStartUpdating percent: $percent")
        // Status 1 carries the caller's percent, 0 by default, and the indeterminate flag, but no
        // version.
        ResponseOtaUpdateStatus(1, progress = percent, isIndeterminate = isIndeterminate).serializeToTransfer().also {
            sendCmdToPhone(it)
        }
    }

    /**
     * apply update success and trigger a reboot to install
     * tell p2p partner updated
     */
    fun installFinishToReboot(currentModVersion: String) {
        Timber.d("installFinishToReboot currentModVersion: $currentModVersion")
        ResponseOtaUpdateStatus(4, currentModVersion = currentModVersion)
            .serializeToTransfer().also {
                sendCmdToPhone(it)
            }
    }

    /**
     * tell phone pad will reboot
     */
    fun rebootSoon() {
        Timber.d("rebootSoon, notify phone")
        // Status 5 sets no other fields.
        ResponseOtaUpdateStatus(5).serializeToTransfer().also {
            sendCmdToPhone(it)
        }
    }

    /**
     * use p2p send download state to phone
     */
    fun sendDownloadStatus(status: ResponseOtaDownloadStatus) {
        Timber.d("sendDownloadStatus ${ResponseOtaDownloadStatus}")
        status.serializeToTransfer().also {
            sendCmdToPhone(it)
        }
    }

    /**
     * Returns the phone's reply payload, or null once posting gives up; exceptions other than
     * IOException are not caught and reach the caller.
     */
    fun sendCmdToPhone(cmd: String): Payload? {
        Timber.d("send cmd: $cmd")
        val port = 6789
        // up to 5 attempts, moving to the next port after each connect failure
        repeat(5) { it ->
            try {
                // The attempt index it shifts the port, so five tries cover 6789 through 6793, and
                // the first success returns at once.
                return TransferUtils.postCmdByOkhttp("http://${TransferUtils.phoneIp}:${port + it}", cmd)
            } catch (e: IOException) {
                if (e is ConnectException) {
                    // retry with port+1
                    Timber.e(e, "post cmd to phone error, ConnectException retry with port+1")
                } else {
                    Timber.e(e, "post cmd to phone error")
                    // Any other IOException ends the retries at once without trying further ports.
                    return null
                }
            }
        }
        // Reached only when all five ports threw ConnectException.
        return null
    }
}
