/*
 * Holds the shared transfer state for an OTA link between a phone and a boston device, all of it
 * in one singleton object. setup chooses the cache folder. initWhenP2PEstablish records both
 * peers' addresses and starts one local HTTP server on the port for its own side. setup must run
 * first, because otaCacheFolderPath is lateinit and both the server and downloadFile read it.
 * downloadFile saves a file into that folder with progress reports and an MD5 check, and
 * postCmdByOkhttp sends a JSON command to a peer's /cmd endpoint and parses the reply.
 */
package com.mitara.boston.base.ota.transfer

import android.content.Context
import android.os.Environment

import com.mitara.boston.base.http.ServerController
import com.mitara.boston.base.ota.data.OtaStatus
import com.mitara.boston.base.ota.transfer.payload.Payload
import com.mitara.boston.base.utils.MD5

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import timber.log.Timber

object TransferUtils {
    const val DEFAULT_LISTEN_PORT = 6789
    const val OTA_FOLDER = "ota"

    /**
     * Other code can read this, but only initWhenP2PEstablish and resetGateway write it.
     */
    var phoneIp: String? = null
        private set
    private var phoneListenPort = DEFAULT_LISTEN_PORT

    private var downloadPath = "/disk"

    var bostonIp: String? = null
        private set
    private var bostonListenPort = DEFAULT_LISTEN_PORT

    /**
     * Stays null until a server builds successfully, and nothing here clears it, so after
     * shutdownServer whether it is listening depends only on its mListening flag.
     */
    private var httpServer: ServerController? = null

    /**
     * Reading this before setup has assigned it throws UninitializedPropertyAccessException.
     */
    lateinit var otaCacheFolderPath: String

    /**
     * Shared client with a 5-second connect timeout; downloadFile derives a new builder from it,
     * so its progress interceptor never affects postCmdByOkhttp calls.
     */
    val mCommonOkHttpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(5L, TimeUnit.SECONDS)
        .build()

    /**
     * With no folder given, uses "ota" under externalCacheDir, or under the external storage root
     * when that is null, and creates it; a given path is used as is and not created.
     */
    fun setup(context: Context, otaCacheFolder: String? = null) {
        if (otaCacheFolder == null) {
            val cacheDir = context.externalCacheDir ?: Environment.getExternalStorageDirectory()
            val otaCacheFolderFile = File(cacheDir, OTA_FOLDER)
            if (!otaCacheFolderFile.exists()) {
                otaCacheFolderFile.mkdirs()
            }
            otaCacheFolderPath = otaCacheFolderFile.absolutePath
        } else {
            otaCacheFolderPath = otaCacheFolder
        }
    }

    fun initWhenP2PEstablish(
        phoneIp: String,
        phoneListenPort: Int = DEFAULT_LISTEN_PORT,
        bostonIp: String,
        bostonListenPort: Int = DEFAULT_LISTEN_PORT,
        bostonSide: Boolean
    ) {
        Timber.d("initWhenP2PEstablish phoneIp: $phoneIp bostonIp: $bostonIp bostonSide: $bostonSide")
        this.phoneIp = phoneIp
        this.phoneListenPort = phoneListenPort

        this.bostonIp = bostonIp
        this.bostonListenPort = bostonListenPort

        // Only one side starts a server; the phone side also clears OTA_JOB_STATUS before it
        // listens.
        if (bostonSide) {
            bostonListenStart()
        } else {
            OtaStatus.clear(OtaStatus.OTA_JOB_STATUS)
            phoneListenStart()
        }
    }

    /**
     * Changes only phoneIp; the port and any running server are left as they are.
     */
    fun resetGateway(ip: String) {
        phoneIp = ip
    }

    private fun bostonListenStart() {
        // Keeps a second server from being built on top of one that is still listening.
        if (isServerListening()) {
            Timber.d("server already listening, just return")
            return
        }
        // Build failures are logged and swallowed, which leaves httpServer unchanged, so
        // isServerListening reports whatever held before.
        try {
            ServerController.Builder(bostonListenPort)
                .supportFileDownload(otaCacheFolderPath)
                .supportUpload()
                .supportPostCmd()
                .build().apply {
                    httpServer = this
                }
        } catch (e: Exception) {
            Timber.w(e)
        }
    }

    private fun phoneListenStart() {
        if (isServerListening()) {
            Timber.d("server already listening, just return")
            return
        }
        try {
            ServerController.Builder(phoneListenPort)
                .supportFileDownload(otaCacheFolderPath)
                .supportUpload()
                .supportPostCmd()
                .build().apply {
                    httpServer = this
                }
        } catch (e: Exception) {
            Timber.w(e)
        }
    }

    /**
     * True only when both addresses are non-blank and a server is listening.
     */
    fun isP2pEstablished(): Boolean {
        return !bostonIp.isNullOrBlank()
                && !phoneIp.isNullOrBlank()
                && isServerListening()
    }

    fun isServerListening(): Boolean {
        return httpServer?.mListening ?: false
    }

    fun getServerListeningPort(): Int {
        // Returns -1 when no server has been built.
        return httpServer?.mListenPort ?: -1
    }

    fun shutdownServer() {
        httpServer?.shutdown()
    }

    fun getPhoneDownloadUrl(): String {
        return "http://${phoneIp}:${phoneListenPort}${downloadPath}"
    }

    @Throws(IOException::class)
    fun downloadFile(fileUrl: String, fileName: String, fileMd5: String, progressListener: ProgressListener): String {
        Timber.d("downloadFile $fileUrl $fileName $fileMd5")
        val request: Request = Request.Builder()
            .url(fileUrl)
            .build()
        // The network interceptor wraps the body in ProgressResponseBody, so progressListener
        // hears about bytes as copyTo reads them below.
        mCommonOkHttpClient
            .newBuilder()
            .addNetworkInterceptor { chain: Interceptor.Chain ->
                val originalResponse = chain.proceed(chain.request())
                originalResponse.newBuilder()
                    .body(ProgressResponseBody(originalResponse.body!!, progressListener))
                    .build()
            }
            .build()
            .newCall(request)
            .execute()
            .also { response: Response ->
                if (response.body == null) {
                    Timber.e("download error, response body is null")
                    throw TransferOTAErrorException("download error, response body is null")
                }
                val stream = response.body!!.byteStream()
                val savedFile = File(otaCacheFolderPath, fileName)
                // Rejects names that resolve outside the cache folder, such as "../x.bin".
                if (!isInsideFolder(File(otaCacheFolderPath), savedFile)) {
                    Timber.e("download error, invalid file name: $fileName")
                    throw TransferOTAErrorException("download error, invalid file name")
                }
                // An old file is deleted so no stale bytes remain; parents are created for nested
                // names such as "sub/a.bin".
                if (!savedFile.exists()) {
                    savedFile.parentFile?.mkdirs()
                } else {
                    savedFile.delete()
                }
                savedFile.createNewFile()

                FileOutputStream(savedFile).use { output ->
                    stream.use { input ->
                        input.copyTo(output)
                    }
                }
                Timber.d("download finish, start md5")
                // On a mismatch the written file stays on disk and the exception goes to the
                // caller.
                if (!MD5.checkMD5(fileMd5, savedFile)) {
                    Timber.e("md5 verify fail")
                    throw TransferOTAErrorException("md5 verify failed")
                }
                Timber.d("md5 verify success")
                // This return leaves downloadFile itself, not just the also block.
                return savedFile.absolutePath
            }
    }

    private fun isInsideFolder(folder: File, file: File): Boolean {
        // Canonical paths resolve ".." and symlinks, and the trailing separator stops "/c/ota2/x"
        // from matching folder "/c/ota".
        val folderPath = folder.canonicalPath
        val prefix = if (folderPath.endsWith(File.separator)) folderPath else folderPath + File.separator
        return file.canonicalPath.startsWith(prefix)
    }

    fun deleteOldOtaFiles() {
        // Deletes only direct children: a non-empty subdirectory fails to delete without notice,
        // and a missing folder gives null, so nothing happens.
        File(otaCacheFolderPath).listFiles()?.forEach {
            it.delete()
        }
    }

    @Throws(IOException::class)
    fun postCmdByOkhttp(serverUri: String, cmd: String): Payload? {
        Timber.d("postCmd serverUri: $serverUri cmd: $cmd")

        val url = "$serverUri/cmd"
        val request: Request = Request.Builder()
            .url(url)
            .post(cmd.toRequestBody("application/json".toMediaType()))
            .build()

        // A parsed payload comes back only for a 2xx reply with a body; other replies give null,
        // while an IOException is logged and rethrown.
        try {
            mCommonOkHttpClient.newCall(request).execute()
                .also { response ->
                    if (response.isSuccessful) {
                        Timber.d("post cmd success: $cmd")
                        if (response.body != null) {
                            return MessageEventController.parseResponse(response.body!!.string())
                        } else {
                            Timber.e("post cmd error, body is error")
                        }
                    } else {
                        Timber.e("post cmd error, http code: ${response.code}")
                    }
                }
        } catch (e: IOException) {
            Timber.e(e, "post cmd error")
            throw e
        }
        return null
    }
}
