/*
 * Reacts to data the BLE server passes to it. Anything other than a WifiConfiguration gets a retry
 * request sent back to the sending device. A configuration starts a fresh connect job on
 * WifiHelper's scope, and that job replaces any earlier one. The job posts its outcome to
 * LiveDataRepo and reports it over BLE through WifiHelper.notifyWifiConnected. The back light may
 * also be switched on before the method returns.
 */
package com.mitara.boston.pad.service

import android.bluetooth.BluetoothDevice
import android.net.wifi.WifiConfiguration
import com.mitara.boston.base.bean.RetryBean
import com.mitara.boston.base.bluetooth.BleSupportCommon
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.JalneNixState
import com.mitara.boston.base.utils.ToastUtil
import com.mitara.boston.pad.LiveDataRepo
import com.mitara.boston.pad.R
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Handles wifi configurations received over ble and lets WifiHelper connect to them.
 * After the connection succeeds, the connected ip is notified back over ble.
 */
class WifiConfigHandler(private val helper: WifiHelper) : BleSupportCommon.BleDataHandler {

    override fun onReceived(value: Any, device: BluetoothDevice) {
        Timber.d("BleDataHandler onReceived: $value")
        if (value !is WifiConfiguration) {
            // not a wifi configuration, ask the sender to retry
            RetryBean.toByteArray("WC")?.let { bytes ->
                helper.bleServerSupport?.notifyCharacteristicChanged(bytes, device)
            }
        } else {
            helper.launch {
                ToastUtil.toast(resId = R.string.rev_wifi_config)
                // Cancelling and waiting for the previous attempt first stops it from reading
                // wifiConnectChannel before the new attempt begins.
                helper.wifiConnectJob?.cancelAndJoin()
                // The inner job is a child of this outer coroutine, and it is this inner job that
                // wifiConnectJob holds and handleConnectionTimeout cancels.
                helper.wifiConnectJob = launch {
                    val connInfo = helper.connectWifiWithRetry(helper.wifiConnectRetry, value)
                    // Null means every retry failed, so the cleared info and an ip of 0 are
                    // reported before wifi is restarted.
                    if (connInfo == null) {
                        Timber.w("connect wifi error, clear ip")
                        LiveDataRepo.wifiInfoData.postValue(null)
                        helper.notifyWifiConnected(0)
                        helper.wifiManagerSupport.restartWifi()
                    } else {
                        Timber.d("success connect to wifi with info: $connInfo")
                        LiveDataRepo.wifiInfoData.postValue(connInfo.first)
                        // wait for the jalnenix service to report its state
                        val jalneNixStart = withTimeoutOrNull(helper.waitJalneNixServiceTimeout) {
                            LiveDataRepo.jalneNixStateChannel.receive()
                        }
                        if (jalneNixStart != JalneNixState.BOUND) {
                            Timber.w("jalnenix service start res=$jalneNixStart")
                        }
                        helper.notifyWifiConnected(connInfo.second)
                    }
                }
            }
        }

        // Runs right after the job is launched without waiting for its result, and it also runs
        // for rejected data.
        if (helper.turnOnBackLight.iss(DoubleState.ON) && helper.backLight.iss(DoubleState.OFF)
            && helper.charger.iss(DoubleState.ON)) {
            // turn on the back light
            helper.backLight.turn(DoubleState.ON)
        }
    }
}
