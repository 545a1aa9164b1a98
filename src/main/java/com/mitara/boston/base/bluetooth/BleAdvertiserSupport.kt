/*
 * Starts and stops one BLE advertisement on the given advertiser. The advertisement is built from
 * fixed settings plus the service UUID and the short MAC, and both calls go through the one
 * callback object, which only logs the outcome.
 */
package com.mitara.boston.base.bluetooth

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import com.mitara.boston.base.Constants
import timber.log.Timber

/**
 * Advertises the pad's service with the short Bluetooth MAC as its service data, so that the
 * phone finds this pad by the service and tells it apart by the MAC.
 */
class BleAdvertiserSupport(
    private val advertiser: BluetoothLeAdvertiser,
    private val shortMac: String?
) {
    /**
     * stopAdvertising must get this same instance, since the advertiser matches the advertisement
     * to stop by its callback.
     */
    private val callback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            Timber.i("advertising started")
        }

        override fun onStartFailure(errorCode: Int) {
            Timber.e("advertising failed $errorCode")
        }
    }

    fun startAdvertising() {
        // Timeout 0 sets no time limit, so advertising runs until stopAdvertising is called.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .setConnectable(true)
            .setTimeout(0)
            .build()
        // A null shortMac gives zero bytes of service data, while the UUID itself is still
        // advertised.
        val data = AdvertiseData.Builder()
            .addServiceUuid(Constants.BleConstants.service_UUID)
            .addServiceData(Constants.BleConstants.service_UUID, (shortMac ?: "").toByteArray())
            .build()
        advertiser.startAdvertising(settings, data, callback)
    }

    fun stopAdvertising() {
        advertiser.stopAdvertising(callback)
    }
}
