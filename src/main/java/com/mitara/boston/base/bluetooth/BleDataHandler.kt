/*
 * Raw writes go into the parser, which calls onBleDataReceived back on this object with each
 * payload. The JSON is then offered to every registered handler whose key it contains, and each
 * handler sees only the value of its own key.
 */
package com.mitara.boston.base.bluetooth

import android.bluetooth.BluetoothDevice
import com.mitara.boston.base.BleData
import com.mitara.boston.base.bean.DateTimeBean
import com.mitara.boston.base.bean.JsonBean
import com.mitara.boston.base.bean.VerifyInfoBean
import com.mitara.boston.base.bean.WifiConfigBean
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import timber.log.Timber

/**
 * De-frames the bytes written by the client, decodes the "[KEY : value]" payload and hands each
 * value, converted by its bean, to the handler registered for its key.
 */
class BleDataHandler : BleDataParser.BleDataReceivedCallback {
    private val parser = BleDataParser(this)
    /**
     * Concurrent, so addDataHandler or removeDataHandlers can run while onBleDataReceived
     * iterates, without a ConcurrentModificationException.
     */
    private val handlers = ConcurrentHashMap<String, BleSupportCommon.BleDataHandler>()

    fun parseData(bytes: ByteArray, device: BluetoothDevice) {
        parser.doParse(bytes, device)
    }

    /**
     * False when a handler for the type was already there; the new one replaces it.
     */
    fun addDataHandler(type: String, callback: BleSupportCommon.BleDataHandler): Boolean =
        handlers.put(type, callback) == null

    fun removeDataHandlers() {
        handlers.clear()
    }

    override fun onBleDataReceived(value: ByteArray, device: BluetoothDevice) {
        // If byteArrayToJson gives null, the payload is dropped and no handler runs.
        val json = JsonBean.byteArrayToJson(value) ?: return
        // One payload can hold several keys, so several handlers may be called for a single write.
        for ((type, handler) in handlers) {
            if (json.has(type)) {
                // A null from decode skips only this handler, for example a DATE_TIME whose bean
                // threw, and the loop goes on to the next key.
                handler.onReceived(decode(type, json) ?: continue, device)
            }
        }
    }

    /**
     * A value its bean cannot read is handed on as it came, so the handler can ask for a retry;
     * a date time without its time zone is dropped, its handler takes only the bean's Pair.
     */
    private fun decode(type: String, json: JSONObject): Any? = try {
        when (type) {
            BleData.VERIFY_INFO -> VerifyInfoBean.fromJsonObject(json)
            BleData.DATE_TIME -> DateTimeBean.fromJsonObject(json)
            BleData.WIFI_CONFIG -> WifiConfigBean.fromJsonObject(json)
            else -> json.opt(type)
        }
    } catch (e: Exception) {
        Timber.w(e, "can't decode $type")
        json.opt(type).takeUnless { type == BleData.DATE_TIME }
    }
}
