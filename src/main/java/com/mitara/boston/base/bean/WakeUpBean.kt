/*
 * Boolean flag under WU. Decoding gives false for a missing key, and a string counts as true only
 * if it equals "true" ignoring case.
 */
package com.mitara.boston.base.bean

import com.mitara.boston.base.BleData
import org.json.JSONObject

object WakeUpBean : BleDataBean<Boolean> {

    override fun toJsonObject(powerKey: Boolean): JSONObject {
        return JSONObject().put(BleData.WAKE_UP, powerKey)
    }

    override fun fromJsonObject(json: JSONObject): Boolean? {
        return parseBoolean(json.opt(BleData.WAKE_UP))
    }
}
