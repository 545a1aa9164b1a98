/*
 * Starts and stops a BLE scan that reports only advertisements carrying the device service UUID,
 * using low-latency scanning with aggressive matching. Both calls pass the same ScanCallback,
 * which Android uses to identify the scan to stop.
 */
package com.mitara.boston.base.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import com.mitara.boston.base.Constants

class BleScannerSupport(private val scanCallback: ScanCallback) {
    private val bluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    /**
     * bluetoothLeScanner is null while Bluetooth is off, so startScanning and stopScanning fetch
     * it again before use.
     */
    private var bluetoothLeScanner: BluetoothLeScanner? = bluetoothAdapter.bluetoothLeScanner

    fun startScanning() {
        if (bluetoothLeScanner == null) {
            bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner
        }
        // With the adapter disabled, the call returns without scanning and the callback receives
        // nothing.
        if (!bluetoothAdapter.isEnabled) {
            return
        }
        bluetoothLeScanner?.startScan(buildScanFilters(), buildScanSettings(), scanCallback)
    }

    fun stopScanning() {
        if (bluetoothLeScanner == null) {
            bluetoothLeScanner = bluetoothAdapter.bluetoothLeScanner
        }
        if (!bluetoothAdapter.isEnabled) {
            return
        }
        bluetoothLeScanner?.stopScan(scanCallback)
    }

    /**
     * Build and return a list of ScanFilter objects for accepting Bluetooth LE advertisement
     * packets for the device service
     */
    private fun buildScanFilters(): List<ScanFilter> {
        val scanFilters = mutableListOf<ScanFilter>()
        // With only this one filter, devices that do not advertise the service UUID never reach
        // the callback.
        val builder = ScanFilter.Builder()
        builder.setServiceUuid(Constants.BleConstants.service_UUID)
        val filter: ScanFilter = builder.build()
        scanFilters.add(filter)
        return scanFilters
    }

    /**
     * Build and return ScanSettings for a Bluetooth LE scan request using mode
     * SCAN_MODE_LOW_LATENCY
     */
    private fun buildScanSettings(): ScanSettings {
        val builder = ScanSettings.Builder()
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        // Aggressive matching reports a device after fewer and weaker advertisements.
        builder.setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
        return builder.build()
    }
}
