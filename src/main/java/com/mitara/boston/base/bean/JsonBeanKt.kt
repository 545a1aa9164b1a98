/*
 * Message-type tests for a received JSONObject, each true when its BleData key is present. Only
 * presence counts, not the value, and one object can pass several tests.
 */
package com.mitara.boston.base.bean

import com.mitara.boston.base.BleData
import org.json.JSONObject

fun JSONObject.isWifiConfig(): Boolean {
    return this.has(BleData.WIFI_CONFIG)
}

fun JSONObject.isApConnected(): Boolean {
    return this.has(BleData.AP_CONNECTED)
}

fun JSONObject.isVerifyInfo(): Boolean {
    return this.has(BleData.VERIFY_INFO)
}

fun JSONObject.isVerifyResult(): Boolean {
    return this.has(BleData.VERIFY_RESULT)
}

fun JSONObject.isDateTime(): Boolean {
    return this.has(BleData.DATE_TIME)
}

fun JSONObject.isWakeUp(): Boolean {
    return this.has(BleData.WAKE_UP)
}
