/*
 * Starts a firmware download when the phone sends the command, and reports its progress back to
 * the phone. checkParameter parses and validates the JSON, and execute answers at once with an
 * empty payload. The download itself runs in a background IO coroutine. It is guarded by the
 * shared BostonOtaStateController.isDownloadingRom flag, so only one download runs at a time.
 * Status messages 1, 2 and 3 go back through NotifyPhone, and a successful download hands the file
 * path to StateStartUpdate.
 */
package com.mitara.boston.pad.ota.transfer.requestcmd

import com.google.gson.Gson
import com.mitara.boston.base.ota.data.OtaStatus
import com.mitara.boston.base.ota.transfer.ParametersMissingException
import com.mitara.boston.base.ota.transfer.ProgressListener
import com.mitara.boston.base.ota.transfer.TransferOTAErrorException
import com.mitara.boston.base.ota.transfer.TransferUtils
import com.mitara.boston.base.ota.transfer.payload.EmptyResponsePayload
import com.mitara.boston.base.ota.transfer.payload.Payload
import com.mitara.boston.base.ota.transfer.payload.PayloadSendOta
import com.mitara.boston.base.ota.transfer.payload.ResponseOtaDownloadStatus
import com.mitara.boston.base.ota.transfer.requestcmd.P2pCommand
import com.mitara.boston.pad.BostonApplication
import com.mitara.boston.pad.ota.state.BostonOtaStateController
import com.mitara.boston.pad.ota.state.StateStartUpdate
import com.mitara.boston.pad.ota.transfer.NotifyPhone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

class SendOtaCommand: P2pCommand<Payload> {
    override fun checkParameter(jsonPayload: String): Payload {
        // Throws ParametersMissingException when the ROM URL, MD5 or file name is null or blank,
        // so a command missing any of them is rejected before execute is called.
        val payload = Gson().fromJson(jsonPayload, PayloadSendOta::class.java)
        if (payload.romUrl.isNullOrBlank() || payload.otaFileMd5.isNullOrBlank() || payload.otaFileName.isNullOrBlank()) {
            throw ParametersMissingException("ota parameters missing")
        }
        return payload
    }

    override fun execute(payload: Payload): Payload {
        // The work is launched and not awaited, so the caller's reply only confirms that the
        // command was accepted; the download result reaches the phone later through NotifyPhone.
        executeInIOThread(payload)
        return EmptyResponsePayload()
    }

    private fun executeInIOThread(payload: Payload) = GlobalScope.launch(Dispatchers.IO) {
        if (payload !is PayloadSendOta) {
            Timber.e("payload is not payloadSendOta, do nothing")
            return@launch
        }

        // skip the download while the stored update status is 2 or 3
        val localUpdateState = OtaStatus.mmkv.getInt(OtaStatus.AB_UPDATE_STATUS.name, 1)
        // When no status has been stored, the read falls back to 1, so the download goes ahead.
        if (localUpdateState == 2 || localUpdateState == 3) {
            Timber.e("boston's AB_UPDATE_STATUS is $localUpdateState")
            return@launch
        }

        val newRomUrl = payload.romUrl
        val otaFileMd5 = payload.otaFileMd5
        val otaFileName = payload.otaFileName

        // Checked again because execute receives a plain Payload. These isNullOrBlank checks also
        // smart-cast the three values to non-null String for downloadFile.
        if (newRomUrl.isNullOrBlank() || otaFileMd5.isNullOrBlank() || otaFileName.isNullOrBlank()) {
            return@launch
        }

        // The check and the flag are one step, so of two commands that come close together only
        // one deletes the old files and downloads.
        synchronized(BostonOtaStateController) {
            if(BostonOtaStateController.isDownloadingRom) {
                Timber.e("boston is downloading rom, ignore this command")
                // Leaves the flag set, because it belongs to the download that is already running.
                return@launch
            }
            BostonOtaStateController.isDownloadingRom = true
        }

        val realOtaFilePath: String
        try{
            TransferUtils.deleteOldOtaFiles()
            realOtaFilePath =
                TransferUtils.downloadFile(newRomUrl, otaFileName, otaFileMd5, progressListener())
        }catch (e: Exception){
            if (e is TransferOTAErrorException) {
                Timber.e(e, "download ota error")
            } else if (e is IllegalArgumentException) {
                Timber.e(e, "maybe download url is wrong format")
            }else {
                Timber.e(e, "unknown error when download file")
            }
            // Every failure is reported as status 3 with progress -1, whatever the exception type.
            NotifyPhone.sendDownloadStatus(ResponseOtaDownloadStatus(3, "download ota error", -1))
            return@launch
        }finally {
            // Runs on success and after the catch's return, so the flag is cleared whether the
            // download succeeds or fails.
            BostonOtaStateController.isDownloadingRom = false
        }

        Timber.d("downloadFile finish, path: $realOtaFilePath")
        NotifyPhone.sendDownloadStatus(ResponseOtaDownloadStatus(2, "download ota success", 100))

        // Runs only after a successful download, with the path that downloadFile returned.
        StateStartUpdate(BostonApplication.context, realOtaFilePath).action()
    }

    private fun progressListener(): ProgressListener {
        return object : ProgressListener {
            var firstUpdate = true
            /**
             * -1 means nothing has been sent yet, which is what allows the first report at 0%.
             */
            var lastNotifyProgress = -1
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                if (done) {
                    Timber.d("completed")
                } else {
                    if (firstUpdate) {
                        firstUpdate = false
                        if (contentLength == -1L) {
                            Timber.d("content-length: unknown")
                        } else {
                            Timber.d("content-length: %d\n", contentLength)
                        }
                    }
                    if (contentLength != -1L) {
                        // Uses integer division, so 512 bytes read out of 2048 gives 25.
                        val progress:Long = 100 * bytesRead / contentLength
                        // Reports are throttled. With last -1, a value of 0 is sent. After that, a
                        // report goes out only when progress rises by more than 5, so with last 0
                        // a value of 6 is sent but 5 is not. Above 95, any rise is sent, so 96
                        // after 94 is sent.
                        if ((progress == 0L && lastNotifyProgress == -1) ||   // first time
                            (progress > 95L && progress - lastNotifyProgress > 0) ||
                            progress - lastNotifyProgress > 5
                        ) {
                            lastNotifyProgress = progress.toInt()
                            Timber.d("%d%% done\n", progress)
                            GlobalScope.launch(Dispatchers.IO) {
                                NotifyPhone.sendDownloadStatus(ResponseOtaDownloadStatus(1, "downloading ota", lastNotifyProgress))
                            }
                        }
                    }
                }
            }
        }
    }

    override fun type(): Int = 1
}
