/*
 * Base for the BLE roles: holds the default adapter, the system BluetoothManager, one shared data
 * parser and the paired device address kept in MMKV, so BleServerSupport only adds its GATT work.
 */
package com.mitara.boston.base.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context

import com.tencent.mmkv.MMKV

import timber.log.Timber

abstract class BleSupportCommon(protected val context: Context) {
    interface BleDataHandler {
        fun onReceived(value: Any, device: BluetoothDevice)
    }
    val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    var currentDevice: BluetoothDevice? = null
    protected val bluetoothManager: BluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    protected val dataHandler: com.mitara.boston.base.bluetooth.BleDataHandler =
        com.mitara.boston.base.bluetooth.BleDataHandler()
    /**
     * Multi-process mode lets the paired address under the key "paired_device" be shared across
     * processes; it is loaded once at construction.
     */
    private val mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
    var pairedDeviceAddress: String? = mmkv.decodeString("paired_device")

    init {
        Timber.d("Get paired device $pairedDeviceAddress")
    }

    fun savePairedDevice(device: BluetoothDevice?) {
        val address = device?.address
        // Storage is written only when the address changed, but currentDevice is replaced on every
        // call.
        if (pairedDeviceAddress != address) {
            Timber.d("save paired devices $address")
            mmkv.encode("paired_device", address)
            pairedDeviceAddress = address
        }
        currentDevice = device
    }

    /**
     * Rebuilds the device from the saved address; returns null when nothing is saved or the
     * adapter rejects the address.
     */
    fun getPairedDevice(): BluetoothDevice? {
        return pairedDeviceAddress?.let {
            try {
                bluetoothAdapter.getRemoteDevice(it)
            } catch (ex: IllegalArgumentException) {
                Timber.w("can't get device for $it")
                null
            }
        }
    }

    fun addDataHandler(type: String, callback: BleSupportCommon.BleDataHandler): Boolean {
        return dataHandler.addDataHandler(type, callback)
    }

    fun removeDataHandlers() {
        dataHandler.removeDataHandlers()
    }
}
