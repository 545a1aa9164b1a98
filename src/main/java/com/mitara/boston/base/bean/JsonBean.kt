/*
 * Turns a flat JSONObject into bracketed text and back for the BLE link. Each entry is written as
 * "[key : value]" followed by CR and TAB. Decoding rebuilds every value as a string, so numbers
 * and booleans come back as text.
 */
package com.mitara.boston.base.bean

import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.util.StringTokenizer

object JsonBean {

    fun jsonToByteArray(json: JSONObject?): ByteArray? {
        if (json == null) {
            return null
        }
        val sb = StringBuilder()
        val keys = json.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            try {
                // For example, a single AP entry of 5 becomes "[AP : 5]" followed by CR and TAB.
                sb.append("[$key : ${json[key]}]\r\t")
            } catch (e: JSONException) {
                Timber.e(e, "jsonToByteArray error")
                return null
            }
        }
        return sb.toString().toByteArray()
    }

    fun byteArrayToJson(array: ByteArray?): JSONObject? {
        if (array == null) {
            return null
        }
        val json = JSONObject()
        val data = String(array)
        // CR and TAB each act as a delimiter on their own, so a value containing either one gets
        // split apart.
        val tokenizer = StringTokenizer(data, "\r\t")
        while (tokenizer.hasMoreTokens()) {
            val token = tokenizer.nextToken()
            val start = token.indexOf("[")
            val end = token.lastIndexOf("]")
            val separator = token.indexOf(":")
            // Tokens without a bracket or a colon are skipped silently.
            if (start >= 0 && end >= 0 && separator >= 0) {
                // For "[AP : 5]": start 0, separator 4, end 7, key = substring(1, 3) = "AP" and
                // value = substring(6, 7) = "5". The offsets rely on one space on each side of the
                // first colon.
                val key = token.substring(start + 1, separator - 1)
                val value = token.substring(separator + 2, end)
                try {
                    json.put(key, value)
                } catch (e: JSONException) {
                    Timber.e(e, "byteArrayToJson error")
                    return null
                }
            }
        }
        return json
    }
}
