/*
 * Carries a verification string under VI. On decoding, a missing key yields null and a non-string
 * value makes the cast throw.
 */
package com.mitara.boston.base.bean

import com.mitara.boston.base.BleData
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object VerifyInfoBean : BleDataBean<String> {

    override fun toJsonObject(info: String): JSONObject? {
        return try {
            JSONObject().put(BleData.VERIFY_INFO, info)
        } catch (e: JSONException) {
            Timber.e(e, "VerifyInfo to json error")
            null
        }
    }

    override fun fromJsonObject(json: JSONObject): String? {
        return json.opt(BleData.VERIFY_INFO) as String?
    }
}
