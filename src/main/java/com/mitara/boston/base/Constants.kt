/*
 * Shared keys and settings: the Wi-Fi field names, and for BLE the MTU, a request code, a queue
 * size and the GATT service and characteristic UUIDs.
 */
package com.mitara.boston.base

import android.os.ParcelUuid

class Constants {
    object Wifi {
        const val SSID = "ssid"
        const val BSSID = "bssid"
        const val PRE_SHARED_KEY = "pskey"
        const val ALLOWED_KEY = "akm"
        const val AP_BAND = "apb"
    }

    object BleConstants {
        const val BLE_MTU = 200

        const val REQUEST_ENABLE_BT = 1
        const val QUEUE_CAPACITY = 100

        /**
         * All three UUIDs use the Bluetooth base UUID, so only the 16-bit part tells service,
         * write and notify apart.
         */
        val service_UUID: ParcelUuid = ParcelUuid.fromString("00002099-0000-1000-8000-00805f9b34fb")
        val CHARACTERISTIC_WRITE_UUID: ParcelUuid =
            ParcelUuid.fromString("00002188-0000-1000-8000-00805f9b34fb")
        val CHARACTERISTIC_NOTIFY_UUID: ParcelUuid =
            ParcelUuid.fromString("00002189-0000-1000-8000-00805f9b34fb")
    }
}
