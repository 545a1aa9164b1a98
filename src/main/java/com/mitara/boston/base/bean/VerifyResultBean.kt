/*
 * Integer result under VR. Decoding takes an Int or a numeric string, and a missing key also gives
 * 0, so a 0 result looks the same as no result.
 */
package com.mitara.boston.base.bean

import com.mitara.boston.base.BleData
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object VerifyResultBean : BleDataBean<Int> {

    override fun toJsonObject(res: Int): JSONObject? {
        return try {
            JSONObject().put(BleData.VERIFY_RESULT, res)
        } catch (e: JSONException) {
            Timber.e(e, "VerifyResult to json error")
            null
        }
    }

    override fun fromJsonObject(json: JSONObject): Int? {
        val res = json.opt(BleData.VERIFY_RESULT)
        return parseInt(res)
    }
}
