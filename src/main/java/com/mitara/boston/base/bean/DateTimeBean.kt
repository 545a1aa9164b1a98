/*
 * Packs a timestamp and a time-zone string into one object under DT and TZ, and unpacks them into
 * a Pair.
 */
package com.mitara.boston.base.bean

import com.mitara.boston.base.BleData
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object DateTimeBean : BleDataBean<Pair<Long, String>> {

    override fun toJsonObject(t: Pair<Long, String>): JSONObject? {
        return try {
            JSONObject().apply {
                put(BleData.DATE_TIME, t.first)
                put(BleData.TIME_ZONE, t.second)
            }
        } catch (e: JSONException) {
            Timber.e(e, "VerifyInfo to json error")
            null
        }
    }

    override fun fromJsonObject(json: JSONObject): Pair<Long, String>? {
        // DT goes through parseLong, so a string from a decoded frame still works. The TZ cast
        // throws when that key is absent or not a string.
        return Pair(parseLong(json.opt(BleData.DATE_TIME)), json.opt(BleData.TIME_ZONE) as String)
    }
}
