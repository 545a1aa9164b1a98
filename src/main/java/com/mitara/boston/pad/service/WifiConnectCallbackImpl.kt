/*
 * Turns WifiManagerSupport connect events into updates for WifiHelper and the UI. Each event is
 * offered to wifiConnectChannel, where connectWifiWithRetry reads it, and the SSID or null is
 * posted to LiveDataRepo. A disconnect or failure reaches the cast HAL only after
 * notifyCasthalWifiTimeout. A connect event within that time cancels the pending notice, so a
 * short drop is not reported.
 */
package com.mitara.boston.pad.service

import com.mitara.boston.base.casthal.AmlogicState
import com.mitara.boston.base.casthal.WifiState
import com.mitara.boston.base.common.NetUtils
import com.mitara.boston.base.wifi.WifiManagerSupport
import com.mitara.boston.pad.BostonApplication
import com.mitara.boston.pad.LiveDataRepo
import com.mitara.boston.pad.ota.transfer.PhoneCmdController
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.Pair

/**
 * Implementation for Wi-Fi connect callback.
 */
class WifiConnectCallbackImpl(private val helper: WifiHelper) : WifiManagerSupport.WifiConnectCallback {

    override fun onConnected(wifiInfo: Pair<String, Int>) {
        Timber.d("wifi onConnected ssid=${wifiInfo.first}, ip=${NetUtils.intToIp(wifiInfo.second)}")
        helper.notifyCasthalWifiJob?.cancel()
        // On this conflated channel, offer succeeds and replaces any unread result with this
        // newest one.
        helper.wifiConnectChannel.offer(wifiInfo)
        LiveDataRepo.wifiInfoData.postValue(wifiInfo.first)
        GlobalScope.launch {
            val res = helper.castHal?.notifyAmlogicState(AmlogicState.ACTIVE)
            Timber.i("notify logic State active res = $res")
        }
        PhoneCmdController.checkNetworkListen(BostonApplication.context, true)
    }

    override fun onDisconnected(wifiInfo: Pair<String, Int>) {
        handleDisconnectedAndFailed(wifiInfo)
    }

    override fun onFailed() {
        handleDisconnectedAndFailed(null)
    }

    private fun handleDisconnectedAndFailed(wifiInfo: Pair<String, Int>?) {
        Timber.w("wifi ${if (wifiInfo == null) "onFailed" else "onDisconnected"}")
        helper.notifyCasthalWifiJob?.cancel()
        // Replacing the pending job restarts the 5000 ms wait, so several drops in a row send a
        // single notice.
        helper.notifyCasthalWifiJob = GlobalScope.launch {
            // notify the cast hal only after a delay; a new connection cancels this job
            delay(helper.notifyCasthalWifiTimeout)
            val res = helper.castHal?.notifyWifiState(WifiState.DISCONNECTED)
            Timber.i("notify wifi disconnected res=$res")
        }
        LiveDataRepo.wifiInfoData.postValue(null)
        // onFailed offers null, which connectWifiWithRetry treats as a failed attempt and retries
        // after a delay.
        helper.wifiConnectChannel.offer(wifiInfo)
    }
}
