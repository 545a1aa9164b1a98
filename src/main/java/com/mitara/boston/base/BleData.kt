/*
 * Two-letter JSON keys, one per BLE message type; the beans write them and JsonBeanKt tests for
 * them.
 */
package com.mitara.boston.base

object BleData {
    const val VERIFY_INFO = "VI"

    const val VERIFY_RESULT = "VR"

    const val AP_CONNECTED = "AP"

    const val WIFI_CONFIG = "WC"

    const val DATE_TIME = "DT"

    const val RETRY = "RE"

    const val WAKE_UP = "WU"

    const val TIME_ZONE = "TZ"
}
