/*
 * Singleton that holds the Wi-Fi connection state shared by WifiConfigHandler and
 * WifiConnectCallbackImpl, and runs their coroutines on its own Default-dispatcher scope.
 * Construction starts WifiManagerSupport with the callback. BLE notifications and cast HAL calls
 * do nothing until setupBleAndCastHal sets their references, which stay null before that. Connect
 * results travel from the callback through wifiConnectChannel into connectWifiWithRetry, and the
 * outcome goes back to the BLE device through notifyWifiConnected.
 */
package com.mitara.boston.pad.service

import android.content.Context
import android.net.wifi.WifiConfiguration
import com.mitara.boston.base.bean.ApConnectedBean
import com.mitara.boston.base.bluetooth.BleServerSupport
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.common.NetUtils
import com.mitara.boston.base.switchers.BackLightsSwitcherProvides
import com.mitara.boston.base.switchers.BaseReadonlyStateSource
import com.mitara.boston.base.switchers.ChargerStateSourceProvides
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.Switcher
import com.mitara.boston.base.switchers.TurnOnBackLightSettingProvides
import com.mitara.boston.base.utils.ToastUtil
import com.mitara.boston.base.wifi.WifiManagerSupport
import com.mitara.boston.pad.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber
import kotlin.Pair

@Singleton
class WifiHelper @Inject constructor(
    @ApplicationContext context: Context,
    @BackLightsSwitcherProvides internal val backLight: Switcher<DoubleState>,
    @ChargerStateSourceProvides internal val charger: BaseReadonlyStateSource<DoubleState>,
    @TurnOnBackLightSettingProvides internal val turnOnBackLight: Switcher<DoubleState>,
) : CoroutineScope by CoroutineScope(Dispatchers.Default) {

    private val wifiConfigHandler = WifiConfigHandler(this)
    private val wifiConnectCallback = WifiConnectCallbackImpl(this)
    internal val wifiManagerSupport = WifiManagerSupport(context)
    /**
     * Capacity -1 is Channel.CONFLATED, so the channel holds only the latest result, with null
     * marking a failed connect.
     */
    internal var wifiConnectChannel = Channel<Pair<String, Int>?>(-1)
    internal var wifiConnectJob: Job? = null
    /**
     * Holds the delayed disconnect notice to the cast HAL, which the next connect event cancels.
     */
    internal var notifyCasthalWifiJob: Job? = null

    internal var castHal: CastHalWrapper? = null
    internal var bleServerSupport: BleServerSupport? = null
    internal val wifiConnectRetry = 2
    private val wifiConnectDelay = 1000L
    internal val notifyCasthalWifiTimeout = 5000L
    internal val waitJalneNixServiceTimeout = 3000L

    /**
     * Runs after every property above is initialized, so the channel and callback exist before any
     * connect event can arrive.
     */
    init {
        wifiManagerSupport.startup(wifiConnectCallback)
    }

    fun setupBleAndCastHal(bleSupport: BleServerSupport, castHalWrapper: CastHalWrapper) {
        bleSupport.addDataHandler("WC", wifiConfigHandler)
        bleServerSupport = bleSupport
        castHal = castHalWrapper
    }

    fun cleanUp() {
        wifiManagerSupport.shutdown()
    }

    fun notifyCastHalIp() {
        // A gateway of 0 is treated as missing DHCP info, and nothing is sent.
        val gateway = wifiManagerSupport.mWifiManager.dhcpInfo.gateway
        if (gateway != 0) {
            this.launch {
                val res = castHal?.notifyCasthalIp(NetUtils.intToIp(gateway))
                Timber.i("notifyCasthalIp res = $res")
            }
        } else {
            Timber.w("can't get gateway info")
        }
    }

    fun handleConnectionTimeout() {
        if (wifiConnectJob?.isActive == true) {
            this.launch {
                // Waits for the cancelled job to finish before restartWifi, so the restart does
                // not overlap the job's last steps.
                wifiConnectJob?.cancelAndJoin()
                wifiManagerSupport.restartWifi()
            }
        } else {
            Timber.w("wifi connect job is not running")
        }
    }

    /**
     * Makes up to retry connect attempts (2 from WifiConfigHandler) and returns the matching
     * (SSID, ip) pair, or null once all attempts fail. Example: the first result has an empty
     * SSID, so the method waits 2000 ms. The second loop's poll then finds the wanted SSID with a
     * non-zero ip and returns it without calling connectWifi again.
     */
    internal suspend fun connectWifiWithRetry(retry: Int, config: WifiConfiguration): Pair<String, Int>? {
        Timber.d("connectWifiWithRetry retry: $retry, config: ${config.SSID}")
        // Drops a result left over from before this request so it is not taken as this attempt's
        // answer.
        wifiConnectChannel.poll() // clear previous connect result
        repeat(retry) {
            // the wanted connection may have been reported while waiting
            wifiConnectChannel.poll()?.let { prevConnInfo ->
                if (prevConnInfo.first == config.SSID && prevConnInfo.second != 0) {
                    Timber.i("success connect to ssid: ${config.SSID} after delay")
                    return prevConnInfo
                }
            }
            wifiManagerSupport.connectWifi(config)
            // Suspends with no timeout until the callback offers the next result; only cancelling
            // the job, as handleConnectionTimeout does, ends a stalled wait.
            val newConnInfo = wifiConnectChannel.receive()
            when {
                // A match needs both the requested SSID and a non-zero ip. A null result from
                // onFailed, another SSID, or ip 0 falls to the else branch and waits 1000 ms.
                newConnInfo?.let { it.first == config.SSID && it.second != 0 } == true -> {
                    Timber.i("success connect to ssid: ${config.SSID}")
                    return newConnInfo
                }

                // An empty SSID waits twice as long, 2000 ms, before the next attempt.
                newConnInfo?.first?.isEmpty() == true -> {
                    Timber.i("disconnection old wifi, wait and reconnect")
                    delay(wifiConnectDelay * 2)
                }

                else -> {
                    Timber.w("Connect to wifi ${config.SSID} fails, auto try again")
                    delay(wifiConnectDelay)
                }
            }
        }
        return null
    }

    /**
     * Also called with 0 after a failed connect. Success requires a current BLE device and a
     * non-null return from notifyCharacteristicChanged; otherwise an error toast is shown.
     */
    internal fun notifyWifiConnected(ip: Int) {
        Timber.i("notifyWifiConnected ip: ${NetUtils.intToIp(ip)}")
        var notifySucc = false
        bleServerSupport?.let { support ->
            support.currentDevice?.let { device ->
                ApConnectedBean.toByteArray(ip)?.let { byteArray ->
                    val notifyCharacteristic = support.notifyCharacteristicChanged(byteArray, device)
                    notifyCharacteristic?.let {
                        notifySucc = true
                    }
                }
            }
        }
        if (!notifySucc) {
            ToastUtil.toast(resId = R.string.ble_state_error, type = 6)
            Timber.e("ble not connected, can't send wifi connected")
        }
    }
}
