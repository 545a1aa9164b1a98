/*
 * Stateless signing helper: the caller supplies the app secret as the HMAC key, and gets back a
 * header-style value shaped as appId followed by a colon and the Base64 digest.
 */
package com.mitara.boston.base.ota.query

import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.digest.DigestUtils
import org.apache.commons.codec.digest.HmacUtils
import java.nio.charset.StandardCharsets

object QueryUtils {
    // Signs "method\nsortedQuery\n[md5(body)\n]" with HMAC-SHA256 and prefixes the app id
    fun sign(method: String, queryStr: String, body: String?, appId: String, appSec: String): String {
        val ss = queryStr.split("&").toTypedArray()
        // Sorting makes the signature independent of parameter order: "b=2&a=1" and "a=1&b=2" both
        // sign as "a=1&b=2", compared as whole key=value strings.
        ss.sort()
        var s = "$method\n" + ss.joinToString("&") + "\n"
        // A null or empty body adds no line, so the signed text ends after the query.
        if (body != null && "" != body) {
            s += DigestUtils.md5Hex(body) + "\n"
        }
        val bytes = appSec.toByteArray(StandardCharsets.UTF_8)
        val bytes1 = s.toByteArray(StandardCharsets.UTF_8)
        val bs = HmacUtils.hmacSha256(bytes, bytes1)
        return appId + ":" + Base64().encodeToString(bs)
    }
}
