/*
 * Stores a string under the RE key and reads it back. Decoding gives null when the key is absent
 * and throws if the value is not a string.
 */
package com.mitara.boston.base.bean

import com.mitara.boston.base.BleData
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object RetryBean : BleDataBean<String> {

    override fun toJsonObject(data: String): JSONObject? {
        return try {
            JSONObject().put(BleData.RETRY, data)
        } catch (e: JSONException) {
            Timber.e(e, "Retry to json error")
            null
        }
    }

    override fun fromJsonObject(json: JSONObject): String? {
        return json.opt(BleData.RETRY) as String?
    }
}
