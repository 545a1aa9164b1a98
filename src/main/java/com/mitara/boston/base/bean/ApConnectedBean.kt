/*
 * Puts an integer under the AP key and reads it back. Decoding accepts an Int or a numeric string
 * and returns 0 when the key is absent.
 */
package com.mitara.boston.base.bean

import com.mitara.boston.base.BleData
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object ApConnectedBean : BleDataBean<Int> {

    override fun toJsonObject(ip: Int): JSONObject? {
        return try {
            JSONObject().put(BleData.AP_CONNECTED, ip)
        } catch (e: JSONException) {
            Timber.e(e, "ApConnected to json error")
            null
        }
    }

    override fun fromJsonObject(json: JSONObject): Int? {
        val ap = json.opt(BleData.AP_CONNECTED)
        return parseInt(ap)
    }
}
