/*
 * Sends multipart file uploads and JSON commands by HTTP POST through the shared AsyncHttpClient
 * instance. setup must run first to store the server URI that both request methods read; without
 * it they throw IllegalArgumentException. Callbacks only log responses, so upload results reach
 * callers only through the returned Future.
 */
package com.mitara.boston.base.http

import com.koushikdutta.async.future.Future
import com.koushikdutta.async.http.AsyncHttpClient
import com.koushikdutta.async.http.AsyncHttpPost
import com.koushikdutta.async.http.AsyncHttpResponse
import com.koushikdutta.async.http.body.JSONObjectBody
import com.koushikdutta.async.http.body.MultipartFormDataBody
import java.io.File
import java.util.concurrent.TimeoutException
import org.json.JSONObject
import timber.log.Timber

// TODO 简单实现 不支持断点续传
class ClientController {

    private var serverUri: String? = null

    /**
     * Returns this so calls can chain; the default URI targets port 5000 on localhost.
     */
    fun setup(serverUri: String = "http://localhost:5000"): ClientController {
        this.serverUri = serverUri
        return this
    }

    fun uploadFile(path: String): Future<String>? {
        try {
            val file = File(path)
            // Only TimeoutException is caught below, so this exception reaches the caller.
            if (serverUri.isNullOrBlank()) throw IllegalArgumentException("serverUri must set first")
            val post = AsyncHttpPost(serverUri)
            //              设置多组参数
            val multipartFormDataBody = MultipartFormDataBody()
            // The file part sits between two fixed text parts named start and end.
            multipartFormDataBody.addStringPart("start", "start upload file part")
            multipartFormDataBody.addFilePart("my-file", file)
            multipartFormDataBody.addStringPart("end", "file part end")
            post.body = multipartFormDataBody
            return AsyncHttpClient.getDefaultInstance().executeString(post, object : AsyncHttpClient.StringCallback() {
                override fun onCompleted(e: Exception?, source: AsyncHttpResponse?, result: String?) {
                    Timber.d("onUploadComplete $e, $source $result")
                }
            })
        }catch (te: TimeoutException){
            Timber.e(te,"upload timeout")
        }
        // Reached only after a TimeoutException; otherwise the request Future is returned.
        return null
    }

    fun postCmd(cmd: JSONObject){
        Timber.d("postCmd serverUri: $serverUri cmd: $cmd")
        if (serverUri.isNullOrBlank()) throw IllegalArgumentException("serverUri must set first")
        // Commands go to the /cmd path under the configured URI; the method neither waits for nor
        // returns the response.
        val url = "$serverUri/cmd"
        Timber.d("postUrl: $url")
        val post = AsyncHttpPost(url)
        post.body = JSONObjectBody(cmd)
        AsyncHttpClient.getDefaultInstance().executeString(post, object : AsyncHttpClient.StringCallback() {
            override fun onCompleted(e: Exception?, source: AsyncHttpResponse?, result: String?) {
                Timber.d("postCmd complete: $result")
            }

        })
    }
}
