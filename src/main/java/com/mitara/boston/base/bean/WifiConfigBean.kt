/*
 * Converts between WifiConfiguration and a JSON object whose single value holds the inner object
 * serialized as text, not nested. toJsonObject strips quotes and returns null on a JSON error, and
 * fromJsonObject adds them back.
 */
package com.mitara.boston.base.bean

import android.net.wifi.WifiConfiguration
import com.mitara.boston.base.BleData
import com.mitara.boston.base.Constants
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Carries a Wi-Fi network under the "WC" key, as a JSON object with the keys of Constants.Wifi.
 * SSID and key are quoted as WifiManager wants them, e.g. ssid Home gives SSID "\"Home\"".
 */
object WifiConfigBean : BleDataBean<WifiConfiguration> {

    override fun toJsonObject(t: WifiConfiguration): JSONObject? {
        return try {
            val config = JSONObject().apply {
                // trim removes quote characters at both ends, e.g. "\"Home\"" gives Home. A null
                // SSID or key leaves its JSON key out, because JSONObject.put drops null values.
                put(Constants.Wifi.SSID, t.SSID?.trim('"'))
                put(Constants.Wifi.BSSID, t.BSSID)
                put(Constants.Wifi.PRE_SHARED_KEY, t.preSharedKey?.trim('"'))
                // Only the lowest set key-management bit is kept, e.g. WPA_PSK as 1; with no bit
                // set, nextSetBit gives -1.
                put(Constants.Wifi.ALLOWED_KEY, t.allowedKeyManagement.nextSetBit(0))
                put(Constants.Wifi.AP_BAND, t.apBand)
            }
            JSONObject().put(BleData.WIFI_CONFIG, config.toString())
        } catch (e: JSONException) {
            Timber.e(e, "WifiConfig to json error")
            null
        }
    }

    /**
     * Throws when the value is not such an object or has no ssid.
     */
    override fun fromJsonObject(json: JSONObject): WifiConfiguration? {
        val config = JSONObject(json.getString(BleData.WIFI_CONFIG))
        return WifiConfiguration().apply {
            SSID = "\"${config.getString(Constants.Wifi.SSID)}\""
            // optString returns an empty string when the value is missing, so a missing BSSID
            // stays unset.
            config.optString(Constants.Wifi.BSSID).takeIf { it.isNotEmpty() }?.let { BSSID = it }
            val key = config.optString(Constants.Wifi.PRE_SHARED_KEY)
            // Without a stored value, an empty key means an open network (NONE) and any other key
            // means WPA_PSK.
            val akm = config.optInt(
                Constants.Wifi.ALLOWED_KEY,
                if (key.isEmpty()) WifiConfiguration.KeyMgmt.NONE else WifiConfiguration.KeyMgmt.WPA_PSK
            )
            allowedKeyManagement.set(akm)
            if (key.isNotEmpty()) preSharedKey = "\"$key\""
            apBand = config.optInt(Constants.Wifi.AP_BAND)
        }
    }
}
