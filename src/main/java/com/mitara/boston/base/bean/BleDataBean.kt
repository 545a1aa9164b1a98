/*
 * Contract for the BLE message codecs. Each implementer builds and reads a JSONObject, and
 * toByteArray reuses JsonBean's text framing. The parse helpers also accept strings because
 * decoded frames carry every value as text.
 */
package com.mitara.boston.base.bean

import org.json.JSONObject

interface BleDataBean<T> {

    fun toByteArray(t: T): ByteArray? {
        return JsonBean.jsonToByteArray(toJsonObject(t))
    }

    fun toJsonObject(t: T): JSONObject?

    fun fromJsonObject(json: JSONObject): T?

    fun parseBoolean(value: Any?): Boolean =
        when (value) {
            is Boolean -> value
            is String -> value.toBoolean()
            else -> false
        }

    /**
     * Any other type, null included, gives 0, and a non-numeric string throws
     * NumberFormatException.
     */
    fun parseInt(value: Any?): Int =
        when (value) {
            is Int -> value
            is String -> value.toInt()
            else -> 0
        }

    fun parseLong(value: Any?): Long =
        when (value) {
            is Long -> value
            is String -> value.toLong()
            else -> 0L
        }
}
