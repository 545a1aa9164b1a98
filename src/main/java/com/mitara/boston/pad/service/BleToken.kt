/*
 * Holds this device's short Bluetooth address and the paired peer's address, and checks incoming
 * verify strings against both. The paired address is kept in multi-process MMKV under
 * "paired_address". bind must run before updatePairedMacAddress, because bleHelper is lateinit.
 * When a new paired address is saved, the user sees a toast and bleHelper forgets its client.
 */
package com.mitara.boston.pad.service

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.common.getShortBtMac
import com.mitara.boston.base.utils.ToastUtil
import com.tencent.mmkv.MMKV
import timber.log.Timber

@SuppressLint("MissingPermission")
object BleToken {

    private val mmkv = MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
    private var myAddress: String? = null
    /**
     * Read once when the object is initialised, and afterwards kept in step with MMKV by
     * savePairedAddress.
     */
    var pairedAddress: String? = mmkv.decodeString("paired_address")

    private lateinit var castHal: CastHalWrapper
    private lateinit var bleHelper: BleHelper

    init {
        Timber.d("pairedAddress $pairedAddress")
    }

    fun bind(castHalWrapper: CastHalWrapper, ble: BleHelper) {
        castHal = castHalWrapper
        bleHelper = ble
    }

    /**
     * Computed on first access and then cached in myAddress.
     */
    val address: String?
        get() {
            if (myAddress == null) {
                myAddress =
                    getShortBtMac(BluetoothAdapter.getDefaultAdapter().address)
            }
            return myAddress
        }

    /**
     * For example, "AA:BB#CC:DD#30" splits into [AA:BB, CC:DD, 30]. Empty parts are dropped, so
     * "##" acts as one separator. The first part must match this device's address and the second
     * the paired address, both ignoring case, giving (true, 30). Without a third part the time is
     * 0, and any failed check returns (false, 0).
     */
    fun verifyData(verifyInfo: String): Pair<Boolean, Int> {
        val parts = verifyInfo.split(*charArrayOf('#'))
            .filter { it.isNotEmpty() }

        if (parts.size < 2) {
            Timber.w("bad format of verify data")
            return false to 0
        }

        if (!parts[0].equals(address, true)) {
            Timber.w("verify address fails, mine is $myAddress")
            return false to 0
        }

        if (!parts[1].equals(pairedAddress, true)) {
            Timber.w("verify paired address fails, saved is $pairedAddress")
            return false to 0
        }

        Timber.i("bluetooth match success")
        var time = 0

        if (parts.size >= 3) {
            // A non-numeric third part makes toInt throw out of this method.
            time = parts[2].toInt()
        }
        return true to time
    }

    fun updatePairedMacAddress(btMac: String) {
        Timber.i("update paired mac address $btMac")
        // The toast and forgetClient happen only when the address actually changed.
        if (savePairedAddress(btMac)) {
            ToastUtil.toast(text = "获取到新的蓝牙地址 $btMac")
            bleHelper.forgetClient()
        }
    }

    private fun savePairedAddress(address: String): Boolean {
        Timber.d("savePairedAddress pairedAddress: $pairedAddress, new address: $address")
        // This comparison is case-sensitive, unlike the check in verifyData, so the same address
        // in different case is saved again.
        if (pairedAddress != address) {
            pairedAddress = address
            mmkv.encode("paired_address", address)
            Timber.i("save paired address $address")
            return true
        }
        return false
    }
}
