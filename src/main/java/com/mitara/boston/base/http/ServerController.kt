/*
 * Runs an embedded HTTP server that serves file uploads, file downloads, JSON commands and one
 * WebSocket endpoint, each turned on by its own support method. setupHttpServer must run first,
 * because every support method registers routes on the server it creates; each support method also
 * sets a bit in mSupportedOperators. If the port is already in use, the error callback moves to
 * the next port, builds a fresh server and replays the recorded bits through rebuildHttpServer, so
 * routes survive the restart. shutdown clears the shared flags and stops the server, the coroutine
 * scope and the default reactor.
 */
package com.mitara.boston.base.http

import android.os.Environment
import com.koushikdutta.async.AsyncServer
import com.koushikdutta.async.callback.DataCallback.NullDataCallback
import com.koushikdutta.async.callback.CompletedCallback
import com.koushikdutta.async.http.WebSocket
import com.koushikdutta.async.http.body.JSONObjectBody
import com.koushikdutta.async.http.body.MultipartFormDataBody
import com.koushikdutta.async.http.body.StringBody
import com.koushikdutta.async.http.server.AsyncHttpServer
import com.koushikdutta.async.stream.OutputStreamDataCallback
import com.mitara.boston.base.ota.transfer.MessageEventController
import com.mitara.boston.base.utils.MD5
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import java.net.BindException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class ServerController : CoroutineScope by MainScope() {

    companion object {
        const val POST_CMD = "/cmd"
        const val FILE_NAME = "filename"
        const val GET_FILE_PATH = "/disk"
        const val UPLOAD_FILE_PATH = "/upload"
        const val CLOSE_SERVER = "/close"
        const val WS_QUERY = "/ws"
        const val MESSAGE = "/message"
        const val PING_INTERVAL = 10000L
        const val RETRY_MAX_COUNT = 5

        /**
         * Each flag holds one distinct bit (1, 2, 4, 8), so several can be OR-ed into
         * mSupportedOperators and tested apart.
         */
        var SUPPORT_UPLOAD = 1 shl 0
        var SUPPORT_FILE_DOWNLOAD = 1 shl 1
        var SUPPORT_POST_CMD = 1 shl 2
        var SUPPORT_WEB_SOCKET= 1 shl 3
        /**
         * Kotlin's infix and binds tighter than ==, so this is (value and operator) == operator;
         * with value 5 and SUPPORT_POST_CMD (4), 5 and 4 is 4, which gives true.
         */
        fun supportOperator(value: Int, operator: Int) = value and operator == operator
    }

    private lateinit var httpServer: AsyncHttpServer
    @Volatile
    var mListening = false
    var mSupportedOperators = 0
    var mListenPort = -1
    private var mFileDownloadRootPath = ""
    private var mWebSocketCallback: WebSocket.StringCallback? = null
    internal var retryCount = 0
    internal var ws: WebSocket? = null
    internal var wsRunning = false

    /**
     * Always replaces httpServer with a new instance, which has no routes until the support
     * methods or rebuildHttpServer register them again.
     */
    fun setupHttpServer(port: Int) {
        httpServer = AsyncHttpServer()
        httpServer.setErrorCallback(object : CompletedCallback {
            override fun onCompleted(e: Exception?) {
                Timber.e(e, "httpServer error callback")
                mListening = false
                // Only a bind failure triggers a retry; other errors just clear mListening.
                if (e is BindException) {
                    Timber.e("Address already in use, retry port: ${mListenPort + 1}")
                    retryCount++
                    if (retryCount > RETRY_MAX_COUNT) {
                        Timber.e(e, "httpServer setup error, with retry count: $retryCount")
                        return
                    }
                    mListenPort += 1
                    // Runs on the main dispatcher of this controller's scope, so shutdown's
                    // cancel() also drops a pending retry.
                    launch {
                        delay(100L)
                        Timber.d("before retry, mListening: $mListening")
                        // After the 100 ms wait the retry is skipped if listening has meanwhile
                        // been marked true.
                        if (!mListening) {
                            Timber.d("retry start setup httpServer")
                            setupHttpServer(mListenPort)
                            // The new server from setupHttpServer starts empty, so the routes
                            // recorded in mSupportedOperators are registered again here.
                            rebuildHttpServer()
                        }
                    }
                }
            }
        })
        Timber.d("setupHttpServer port: $port")
        this.mListenPort = port
        val exceptionValue = httpServer.listen(AsyncServer.getDefault(), port)

        // mListening becomes true only when listen returns a non-null value.
        if (exceptionValue != null) mListening = true
    }

    fun supportUpload() {
        Timber.d("supportUpload")
        mSupportedOperators = mSupportedOperators or SUPPORT_UPLOAD
        httpServer.post(UPLOAD_FILE_PATH) { request, response ->
            var currentParseStream: OutputStream? = null
            var receivedFile: File? = null
            (request.body as MultipartFormDataBody).let { body ->
                Timber.d("onRequest thread:${Thread.currentThread()} body: $body")
                // Called once for each multipart part; a file part directs the following data into
                // its own stream until the next part arrives.
                body.setMultipartCallback { part ->
                    Timber.d("multipartCallback part: $part isFile ${part.isFile}")
                    if (part.isFile) {
                        // Files land under the p2p folder of external storage; resolveInside
                        // rejects names that lead outside it.
                        val dest = resolveInside(File(Environment.getExternalStorageDirectory(), "p2p"), part.filename)
                        if (dest == null) {
                            Timber.w("upload file name ${part.filename} is outside upload folder, ignore")
                            // The data of a rejected part is still consumed but dropped, so
                            // parsing continues with the next part.
                            body.dataCallback = NullDataCallback()
                            return@setMultipartCallback
                        }
                        if (!dest.exists()) {
                            dest.parentFile?.mkdirs()
                        } else {
                            // An existing file is deleted and created again, so an upload replaces
                            // the file rather than appending to it.
                            dest.delete()
                        }
                        dest.createNewFile()
                        receivedFile = dest
                        UploadFileOutputStream(dest).let { output ->
                            currentParseStream = output
                            body.dataCallback = OutputStreamDataCallback(output)
                        }
                    } else {
                        // A non-file part after a file part closes that file's stream, which ends
                        // the previous file's write.
                        currentParseStream?.run {
                            Timber.d("previous part is file, close stream to finish upload")
                            close()
                            currentParseStream = null
                        }
                    }
                }
            }
            request.setEndCallback {
                Timber.d("end callback")
                // Only the last accepted file is hashed; with no accepted file md5 stays null, and
                // org.json's put with a null value leaves the key out, so the reply is {}.
                val md5 = receivedFile?.let {
                    if (it.exists()) MD5.getFileMd5(it) else null
                }
                response.send(JSONObject().apply { put("md5", md5) }.toString())
            }
        }
    }

    fun supportFileDownload(rootPath: String) {
        Timber.d("supportFileDownload")
        mSupportedOperators = mSupportedOperators or SUPPORT_FILE_DOWNLOAD
        mFileDownloadRootPath = rootPath
        // Expects a filename query parameter resolved against rootPath; every failure, including a
        // missing parameter, becomes a 404 with the same text.
        httpServer.get(GET_FILE_PATH) { request, response ->
            val query = request.query
            if (query.containsKey(FILE_NAME)) {
                val fileName: String = query.getString(FILE_NAME)
                Timber.d( "start send File, fileName: $fileName")
                try {
                    val file = resolveInside(File(rootPath), fileName)
                    if (file == null) {
                        Timber.w("file $fileName is outside root path")
                        response.code(404).send("file not found")
                    } else {
                        response.sendFile(file)
                    }
                } catch (e: FileNotFoundException) {
                    Timber.w("file $fileName not found")
                    response.code(404).send("file not found")
                } catch (e: IOException) {
                    Timber.w(e, "file $fileName not readable")
                    response.code(404).send("file not found")
                } catch (e: SecurityException) {
                    Timber.e(e, "miss permission to get file")
                    response.code(404).send("file not found")
                }
            } else {
                response.code(404).send("file not found")
            }
        }
    }

    /**
     * Canonicalizes both paths, resolving . and .. and symlinks, then walks up from the target
     * looking for the root. Example: base /sdcard/p2p with name a/b.bin gives /sdcard/p2p/a/b.bin,
     * whose parent chain reaches the root, so it is returned; ../x gives /sdcard/x, whose chain is
     * /sdcard then /, so null.
     */
    private fun resolveInside(base: File, name: String): File? {
        // Appending . and canonicalizing gives the same normalized form that the target gets, so
        // the equality test compares like with like.
        val root = File(base, ".").canonicalFile
        val target = File(base, name).canonicalFile
        var current: File? = target
        while (current != null) {
            if (current == root) return target
            current = current.parentFile
        }
        return null
    }

    fun supportPostCmd() {
        Timber.d("supportPostCmd")
        mSupportedOperators = mSupportedOperators or SUPPORT_POST_CMD
        httpServer.post(POST_CMD) { request, response ->
            Timber.d("receive post cmd")
            // Accepts a parsed JSON body or a string that parses as JSON; any other body type
            // leaves body null.
            var body: JSONObject? = null
            val content = request.body
            if (content is JSONObjectBody) {
                Timber.d("is JSONObjectBody")
                body = content.get()
            } else if (content is StringBody) {
                Timber.d("is StringBody")
                try {
                    body = JSONObject(content.get())
                } catch (e: JSONException) {
                    Timber.e(e, "parse post cmd error")
                }
            }
            // An unusable body returns result -1 with a message; a valid body is passed on as
            // text, with the request, to MessageEventController.
            val result = if (body == null) {
                Timber.e("body is null or content is not right, ignore this post cmd")
                JSONObject().apply {
                    put("result", -1)
                    put("msg", "body is null or content is not right")
                }
            } else {
                MessageEventController.applyAndResponse(request, body.toString())
            }
            response.send(result)
        }
    }

    fun supportWebSocket(callback: WebSocket.StringCallback) {
        Timber.d("supportWebSocket")
        mSupportedOperators = mSupportedOperators or SUPPORT_WEB_SOCKET
        // The callback is kept so rebuildHttpServer can register the endpoint again after a port
        // retry.
        mWebSocketCallback = callback
        httpServer.websocket(WS_QUERY, AsyncHttpServer.WebSocketRequestCallback { webSocket, request ->
            ws = webSocket
            webSocket.setStringCallback { s: String ->
                Timber.d("receive s: $s from client")
                callback.onStringAvailable(s)
            }
            webSocket.setPongCallback { s ->
                Timber.d("server pong callback content: $s")
            }
            webSocket.setPingCallback {
                Timber.d("server ping callback receive")
            }
            webSocket.setClosedCallback {
                Timber.d("server ws close callback")
            }
            wsRunning = true
            // Each connection starts its own loop; all loops share wsRunning, so shutdown stops
            // them all within one PING_INTERVAL of 10 seconds.
            GlobalScope.launch {
                while (wsRunning) {
                    Timber.d("server start ping check")
                    ws?.ping("check")
                    delay(PING_INTERVAL)
                }
            }
        })
    }

    /**
     * Registers on the current httpServer every route whose bit is set. The support methods OR in
     * bits that are already set, so replaying them leaves mSupportedOperators unchanged.
     */
    internal fun rebuildHttpServer() {
        Timber.d("rebuildHttpServer")
        if (supportOperator(mSupportedOperators, SUPPORT_POST_CMD)) {
            supportPostCmd()
        }
        if (supportOperator(mSupportedOperators, SUPPORT_UPLOAD)) {
            supportUpload()
        }
        if (supportOperator(mSupportedOperators, SUPPORT_FILE_DOWNLOAD)) {
            supportFileDownload(mFileDownloadRootPath)
        }
        // The WebSocket route can only be rebuilt when a callback was stored earlier.
        if (supportOperator(mSupportedOperators, SUPPORT_WEB_SOCKET) && mWebSocketCallback != null) {
            supportWebSocket(mWebSocketCallback!!)
        }
    }

    /**
     * Flags are cleared first so the ping loops and any retry check see the stop.
     */
    fun shutdown() {
        Timber.d("shutdown server")
        wsRunning = false
        mListening = false
        httpServer.stop()
        cancel()
        // Stops the process-wide default AsyncServer, which affects every other user of that
        // reactor as well.
        AsyncServer.getDefault().stop()
    }


    /**
     * The server is created and starts listening in the constructor, before any route is added;
     * each method adds routes to that one instance.
     */
    class Builder(port: Int) {
        private val serverController: ServerController = ServerController().apply {
            setupHttpServer(port)
        }

        fun supportUpload(): Builder {
            serverController.supportUpload()
            return this
        }

        fun supportFileDownload(rootPath: String): Builder {
            serverController.supportFileDownload(rootPath)
            return this
        }

        fun supportWebSocket(callback: WebSocket.StringCallback): Builder {
            serverController.supportWebSocket(callback)
            return this
        }

        fun supportPostCmd(): Builder {
            serverController.supportPostCmd()
            return this
        }

        /**
         * Returns the same instance each time it is called, not a copy.
         */
        fun build(): ServerController {
            return serverController
        }
    }
}
