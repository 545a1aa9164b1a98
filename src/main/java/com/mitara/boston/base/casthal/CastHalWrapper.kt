/*
 * Wraps a CasthalManager and exposes it in three ways: plain getters that read the current
 * manager, on* methods that turn listener registrations into Flows, and suspend actions that wait
 * for one ActionListener callback and return its value or null. Each on* call builds a
 * callbackFlow that registers a listener and unregisters it in awaitClose. broadcastIn(scope)
 * shares that one registration among every collector of the returned flow. Two fields are shared
 * mutable state: refreshCasthalManager swaps the manager that later calls use, and cleanUp cancels
 * and replaces the scope that holds every broadcast.
 */
package com.mitara.boston.base.casthal

import android.bluetooth.BluetoothAdapter
import android.casthal.BostonBatteryInfo
import android.casthal.BostonHallData
import android.casthal.BostonSensorState
import android.casthal.CasthalManager
import android.casthal.IBacklightChangeListener
import android.casthal.IBatteryChangeListener
import android.casthal.IBostonCasthalEventListener
import android.casthal.IBostonTestEventListener
import android.casthal.IHallChangeListener
import android.casthal.IScreenChangeListener
import android.casthal.ISensorStateChangeListener
import android.content.Context
import android.os.Looper
import com.mitara.boston.base.common.Utils
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.Switcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.sendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.broadcastIn
import kotlinx.coroutines.flow.callbackFlow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import timber.log.Timber

/**
 * The looper is passed to each CasthalManager built by refreshCasthalManager, and mixedMode is
 * switched off by requestBootMode before power-off or shutdown requests.
 */
class CastHalWrapper(
    originCasthalManager: CasthalManager,
    private val mixedMode:  Switcher<DoubleState>,
    private val looper: Looper
) {
    /**
     * Starts as the injected manager and is reassigned by refreshCasthalManager; every getter,
     * registration and action reads this field at the moment it runs.
     */
    var casthalManager = originCasthalManager
    /**
     * Holds the broadcast coroutines of all flows returned by the on* methods; cleanUp cancels it
     * and installs a fresh one.
     */
    var scope = CoroutineScope(Dispatchers.Default)
    /**
     * Strips the colons only from an address that checkBluetoothAddress accepts, which needs the
     * uppercase colon form; for example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", while
     * "aa:bb:cc:dd:ee:ff" or a 12-digit string gives null.
     */
    fun normalizeMacAddress(mac: String): String? {
        Timber.d("raw mac address is $mac")
        return if (BluetoothAdapter.checkBluetoothAddress(mac)) {
            mac.filterNot { it == ':' }
        } else {
            null
        }
    }
    /**
     * Rebuilds the manager before reading, so the MAC comes from a fresh instance; the result is
     * null when the manager reports no address or one that fails normalization.
     */
    fun getRemoteDeviceBtMac(context: Context): String? {
        refreshCasthalManager(context)
        Timber.d("pre getRemoteDeviceBtMac: ${casthalManager.remoteDeviceBtMac}")
        return casthalManager.remoteDeviceBtMac?.let{ normalizeMacAddress(it) }
    }
    fun getBostonSn() = casthalManager.bostonSn
    fun getBostonSid() = casthalManager.bostonSid
    fun getBostonVersionInfo() = casthalManager.bostonVersionInfo
    fun getScreenMode() =
        ScreenMode.fromIntValue(casthalManager.screenMode)

    /**
     * Reads the raw value with no range check; getValidBacklight polls and filters instead.
     */
    @Deprecated("return value may be invalid")
    fun getBacklight() = casthalManager.backlight

    fun getScreenState() =
        ScreenState.fromIntValue(casthalManager.screenState)

    /**
     * Only the field is replaced; calls made afterwards go to the new instance, which uses the
     * looper given to this wrapper.
     */
    fun refreshCasthalManager(context: Context) {
        Timber.d("refreshCasthalManager with looper: $looper")
        casthalManager = CasthalManager(context, looper)
    }
    fun isBostonConnected() = casthalManager.isBostonConnected
    fun isVuartConnected() = casthalManager.isVuartConnected
    fun hasWirelessCapabilitie() = casthalManager.hasWirelessCapabilitie()
    fun isBostonChargerConnected() = casthalManager.isBostonChargerConnected
    /**
     * Accepts a reading only in 0..2000 inclusive. If every read is out of range, for example -1
     * each time, it returns 1000 after about one second of polling.
     */
    suspend fun getValidBacklight() = waitUntilValidValue(casthalManager::getBacklight, 1000) { v ->
        v in 0..2000
    }
    fun registerBostonTestEventListener(listener: IBostonTestEventListener) {
        casthalManager.registerBostonTestEventListener(listener)
    }

    fun unregisterBostonTestEventListener(listener: IBostonTestEventListener) {
        casthalManager.unregisterBostonTestEventListener(listener)
    }

    /**
     * Each call registers a new listener. sendBlocking runs on the callback thread, so that thread
     * waits whenever the channel buffer is full.
     */
    fun onBatteryChanged() = callbackFlow {
        val listener = object: IBatteryChangeListener.Stub() {
            override fun onBatteryInfo(info: BostonBatteryInfo) {
                sendBlocking(info)
            }

        }

        casthalManager.registerBatteryChangeListener(listener)
        // Keeps the producer alive until the broadcast is cancelled, for example by cleanUp, and
        // then removes the listener.
        awaitClose { casthalManager.unregisterBatteryChangeListener(listener) }
    }.broadcastIn(scope).asFlow()

    /**
     * Each event is paired with its payload: null for the three state requests, a normalized MAC
     * String for RCV_BT_MAC, an Int mode for boot and screen-mode events, and a Long time for
     * RCV_SYNC_TIME.
     */
    fun onCasthalEvent() = callbackFlow<Pair<CasthalEvent, Any?>> {

        val listener = object : IBostonCasthalEventListener.Stub() {
            override fun onReceivedWifiStateRequest() {
                Timber.d("onReceivedWifiStateRequest")
                sendBlocking(CasthalEvent.RCV_WIFI_STATE_REQ to null)
            }

            override fun onReceivedBtMac(btMac: String?) {
                Timber.d("onReceivedBtMac mac=$btMac")
                // A missing MAC and a MAC that fails normalizeMacAddress both arrive as a null
                // payload, so collectors cannot tell the two cases apart.
                sendBlocking(CasthalEvent.RCV_BT_MAC to btMac?.let{ normalizeMacAddress(it) })
            }

            override fun onReceivedBtStateRequest() {
                Timber.d("onReceivedBtStateRequest")
                sendBlocking(CasthalEvent.RCV_BT_STATE_REQ to null)
            }

            override fun onReceivedBootReq(mode: Int) {
                Timber.d("onReceivedBootReq mode=$mode")
                sendBlocking(CasthalEvent.RCV_BOOT_REQ to mode)
            }

            override fun onReceivedSyncTime(time: Long) {
                Timber.d("onReceivedSyncTime time=$time")
                sendBlocking(CasthalEvent.RCV_SYNC_TIME to time)
            }

            override fun onReceivedAmlogicStateReq() {
                Timber.d("onReceivedAmlogicStateReq")
                sendBlocking(CasthalEvent.RCV_AMLOGIC_STATE_REQ to null)
            }

            override fun onReceivedScreenModeChanged(mode: Int) {
                Timber.d("onReceivedScreenModeChanged mode=$mode")
                sendBlocking(CasthalEvent.RCV_SCREEN_MODE_CHANGED to mode)
            }

        }

        casthalManager.registerCasthalEventMonitor(listener)
        awaitClose { casthalManager.unregisterCasthalEventMonitor(listener) }
    }.broadcastIn(scope).asFlow()

    fun onSensorState() = callbackFlow {
        val listener = object: ISensorStateChangeListener.Stub() {
            override fun onSensorState(state: BostonSensorState) {
                Timber.d("onSensorState state=$state")
                sendBlocking(state)
            }
        }
        casthalManager.registerSensorStateChangeListener(listener)
        awaitClose { casthalManager.unregisterSensorStateChangeListener(listener) }
    }.broadcastIn(scope).asFlow()

    fun onHallData() = callbackFlow {
        val listener = object: IHallChangeListener.Stub() {
            // A null hall reading is still forwarded, so collectors must handle null items.
            override fun onHallAvailable(data: BostonHallData?) {
                Timber.d("onHallData data=$data")
                sendBlocking(data)
            }

        }
        casthalManager.registerHallChangeListener(listener)
        awaitClose { casthalManager.unregisterHallChangeListener(listener) }
    }.broadcastIn(scope).asFlow()

    fun onBacklightChanged() = callbackFlow {
        val listener = object: IBacklightChangeListener.Stub() {
            override fun onBackLightChanged(value: Int) {
                Timber.d("onBacklightChanged value=$value")
                sendBlocking(value)
            }
        }
        casthalManager.registerBacklightChangeListener(listener)
        awaitClose { casthalManager.unregisterBacklightChangeListener(listener) }
    }.broadcastIn(scope).asFlow()

    fun onScreenStateChanged() = callbackFlow {
        val listener = object: IScreenChangeListener.Stub() {
            override fun onScreenChanged(value: Int) {
                Timber.d("onScreenChanged value=$value")
                // Integer values that ScreenState.fromIntValue cannot map give null and are
                // dropped, so collectors see only known states.
                ScreenState.fromIntValue(value)?.let {
                    sendBlocking(it)
                }

            }

        }

        casthalManager.registerScreenChangeListener(listener)
        awaitClose { casthalManager.unregisterScreenChangeListener(listener) }
    }.broadcastIn(scope).asFlow()

    /**
     * Uses the same test-event registration as registerBostonTestEventListener. Only commands that
     * are non-empty and listed in Utils.CUSTOM_CMDS are emitted.
     */
    fun onReceiveCustomCmd() = callbackFlow {
        val listener = object: IBostonTestEventListener.Stub() {
            override fun onReceivedCmdString(cmd: String?) {
                Timber.i("onReceivedCmdString value=$cmd")
                if (!cmd.isNullOrEmpty() && cmd in Utils.CUSTOM_CMDS) {
                    sendBlocking(cmd)
                }
            }

            // Bluetooth and Wi-Fi change requests are deliberately ignored by this listener.
            override fun onReceivedBtStateChangeReq(state: Int) {
            }

            override fun onReceivedWifiStateChangeReq(state: Int) {
            }

        }
        casthalManager.registerBostonTestEventListener(listener)
        awaitClose { casthalManager.unregisterBostonTestEventListener(listener) }
    }.broadcastIn(scope).asFlow()
    /**
     * Cancelling the scope closes every broadcast started so far, which runs their awaitClose
     * blocks and ends the flows already handed out. Flows created after this use the new scope.
     */
    fun cleanUp() {
        scope.cancel("clean up")
        scope = CoroutineScope(Dispatchers.Default)
    }
    /**
     * Returns the Int reported by onSuccess, or null when the manager calls onFailure.
     */
    suspend fun transmitCmdString(cmd: String) = waitActionListenerCallback<Int>(TRANSMIT_CMD_STRING) {
        Timber.i("transmitCmdString cmd=$cmd")
        casthalManager.transmitCmdString(cmd, it)
    }
    suspend fun getBatteryInfo() = waitActionListenerCallback<BostonBatteryInfo>(GET_BATTERY_INFO, {
        Timber.d("start getBatteryInfo")
        casthalManager.getBatteryInfo(it)
    })

    /**
     * Only state.value crosses to the manager; the enum itself appears only in the log.
     */
    suspend fun notifyBtState(state: SimpleState) = waitActionListenerCallback<Int>(NOTIFY_BT_STATE) {
        Timber.d("notifyBtState state=$state")
        casthalManager.notifyBtState(state.value, it)
    }
    suspend fun notifyCasthalIp(ip: String) = waitActionListenerCallback<Int>(NOTIFY_CASTHAL_IP) {
        Timber.d("notifyCasthalIp is $ip")
        casthalManager.notifyCasthalIp(ip, it)
    }

    suspend fun notifyWifiState(state: WifiState) = waitActionListenerCallback<Int>(NOTIFY_WIFI_STATE) {
        Timber.d("notifyWifiState state=$state, value: ${state.value}")
        casthalManager.notifyWifiState(state.value, it)
    }
    suspend fun notifyAmlogicState(state: AmlogicState) =
        waitActionListenerCallback<Int>(NOTIFY_AMLOGIC_STATE) {
            Timber.d("notifyAmlogicState state=$state")
            casthalManager.notifyAmlogicState(state.value, it)
        }

    /**
     * POWER_OFF and SHUTDOWN turn mixedMode OFF before the request is sent, so the switch stays
     * off even if the request then fails.
     */
    suspend fun requestBootMode(mode: BootMode) = waitActionListenerCallback<Int>(REQUEST_BOOT_MODE) {
        Timber.i("requestBootMode state=$mode")
        when(mode) {
            BootMode.POWER_OFF, BootMode.SHUTDOWN -> {
                mixedMode.turn(DoubleState.OFF)
            }
            else -> {
            }
        }
        casthalManager.requestBootMode(mode.value, it)
    }
    suspend fun setBacklight(value: Int) = waitActionListenerCallback<Int>(SET_BACK_LIGHT) {
        Timber.d("setBacklight value=$value")
        casthalManager.setBacklight(value, it)
    }
    suspend fun setBostonFwUpgrade() = waitActionListenerCallback<Int>(SET_BOSTON_FW_UPGRADE) {
        Timber.d("start setBostonFwUpgrade")
        casthalManager.setBostonFwUpgrade(it)
    }
    suspend fun setBostonTestMode(state: Int) = waitActionListenerCallback<Int>(SET_BOSTON_TEST_MODE) {
        Timber.d("start setBostonTestMode")
        casthalManager.setBostonTestMode(state, it)
    }
    suspend fun setScreenMode(mode: ScreenMode) = waitActionListenerCallback<Int>(SET_SCREEN_MODE) {
        Timber.d("setScreenMode state=$mode")
        casthalManager.setScreenMode(mode.value, it)
    }
    suspend fun syncPhoneTimeToBoston(time: Long) =
        waitActionListenerCallback<Int>(SYNC_TIME_TO_BOSTON) {
            Timber.d("syncPhoneTimeToBoston time=$time")
            casthalManager.syncPhoneTimeToBoston(time, it)
        }
    suspend fun setPairedBtMac(address: String) = waitActionListenerCallback<Int>(SET_PAIRED_BT_MAC) {
        Timber.d("setPairedBtMac address=$address")
        casthalManager.setPairedBtMac(address, it)
    }
    /**
     * Hands a one-shot listener to the action lambda and suspends until a callback arrives:
     * onSuccess resumes with the info, onFailure logs the tag and code and resumes with null.
     * There is no timeout, and suspendCoroutine cannot be cancelled, so the caller stays suspended
     * until the manager calls back.
     */
    private suspend fun <T> waitActionListenerCallback(
        tag: String,
        useListener: (CasthalManager.ActionListener<T>) -> Unit
    ) = suspendCoroutine<T?> { cont ->
        useListener(object : CasthalManager.ActionListener<T> {
            override fun onFailure(code: Int) {
                Timber.e(tag + " fails code=$code")
                cont.resume(null)
            }

            override fun onSuccess(info: T) {
                cont.resume(info)
            }
        })
    }

    // Polls getValue up to 11 times, 100 ms apart; falls back to defaultValue if none passes.
    private suspend fun <T> waitUntilValidValue(
        getValue: () -> T,
        defaultValue: T,
        predicate: (T) -> Boolean
    ): T {
        // The range 0..retryCount gives 11 reads for a retryCount of 10. The delay is skipped
        // before the first read, so the worst case is 10 waits of 100 ms before the default is
        // returned.
        val retryCount = 10
        for (attempt in 0..retryCount) {
            if (attempt != 0) {
                delay(100)
            }
            val value = getValue()
            if (predicate(value)) {
                return value
            }
        }
        return defaultValue
    }
    /**
     * These tags label the failure log written by waitActionListenerCallback, one for each action.
     */
    companion object {
        const val GET_BATTERY_INFO = "getBatteryInfo"
        const val NOTIFY_WIFI_STATE = "notifyWifiState"
        const val TRANSMIT_CMD_STRING = "transmitCmdString"
        const val NOTIFY_BT_STATE = "notifyBtState"
        const val NOTIFY_CASTHAL_IP = "notifyCasthalIp"
        const val NOTIFY_AMLOGIC_STATE = "notifyAmlogicState"
        const val REQUEST_BOOT_MODE = "requestBootMode"
        const val SET_BACK_LIGHT = "setBacklight"
        const val SET_BOSTON_FW_UPGRADE = "setBostonFwUpgrade"
        const val SET_BOSTON_TEST_MODE = "setBostonTestMode"
        const val SET_SCREEN_MODE = "setScreenMode"
        const val SYNC_TIME_TO_BOSTON = "syncPhoneTimeToBoston"
        const val GET_BACK_LIGHT = "getBacklight"
        const val SET_PAIRED_BT_MAC ="setPairedBtMac"
    }
}
