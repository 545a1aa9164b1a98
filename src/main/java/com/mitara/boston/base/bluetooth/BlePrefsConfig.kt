/*
 * Persists the last device's MAC address and the auto-connect switch, each in its own private
 * SharedPreferences file. The setters write with apply, which returns before the value reaches
 * disk.
 */
package com.mitara.boston.base.bluetooth

import android.content.Context

object BlePrefsConfig {
    const val LAST_BLE_PREF = "LastBleDevicePrefs"
    const val LAST_BLE_MAC = "LastBleDeviceAddr"

    const val BLE_AUTO_CONNECT = "BleAutoConnectPrefs"
    const val AUTO_CONNECT_ON = "BleAutoConnectOn"

    /**
     * Passing null removes the stored address, so getLastMac then returns null.
     */
    fun setLastMac(context: Context, value: String?) {
        val sharedPref = context.getSharedPreferences(LAST_BLE_PREF, Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putString(LAST_BLE_MAC, value)
            apply()
        }
    }

    fun getLastMac(context: Context): String? {
        val sharedPref = context.getSharedPreferences(LAST_BLE_PREF, Context.MODE_PRIVATE)
        return sharedPref.getString(LAST_BLE_MAC, null)
    }

    fun setAutoConnectOn(context: Context, isOn: Boolean) {
        val sharedPref = context.getSharedPreferences(BLE_AUTO_CONNECT, Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            putBoolean(AUTO_CONNECT_ON, isOn)
            apply()
        }
    }

    fun getAutoConnectOn(context: Context): Boolean {
        val sharedPref = context.getSharedPreferences(BLE_AUTO_CONNECT, Context.MODE_PRIVATE)
        // Auto-connect counts as on when it has never been set.
        return sharedPref.getBoolean(AUTO_CONNECT_ON, true)
    }
}
