/*
 * Runs for its whole lifetime to connect the BLE server, the Wi-Fi helper and castHal. onCreate
 * binds BleToken, keeps its paired MAC in sync, and routes "DT" BLE data to the system clock. It
 * also registers a host test-command listener with castHal and calls notifyCastHalIp whenever
 * jalnenix reports ON. All flow collectors run in the service's own Default-dispatcher scope,
 * which onDestroy cancels before unregistering and cleaning up.
 */
package com.mitara.boston.pad.service

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.bluetooth.BluetoothDevice
import android.casthal.IBostonTestEventListener
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import com.mitara.boston.base.bluetooth.BleSupportCommon
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.casthal.CasthalEvent
import com.mitara.boston.base.ota.transfer.MessageEventController
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.JalneNixSwitcherProvides
import com.mitara.boston.base.switchers.Switcher
import dagger.hilt.android.AndroidEntryPoint
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

@AndroidEntryPoint
class ConnectionService : Hilt_ConnectionService(), CoroutineScope by CoroutineScope(Dispatchers.Default) {

    private var bostonCmdListener: IBostonTestEventListener? = null

    @Inject
    lateinit var castHal: CastHalWrapper

    @Inject
    lateinit var bleHelper: BleHelper

    @Inject
    lateinit var wifiHelper: WifiHelper

    @Inject
    @JalneNixSwitcherProvides
    lateinit var jalnenix: Switcher<DoubleState>

    // Applies the date time and time zone sent over BLE to the system
    private val dateTimeHandler = object : BleSupportCommon.BleDataHandler {
        @SuppressLint("WrongConstant")
        override fun onReceived(value: Any, device: BluetoothDevice) {
            // The cast checks only that the value is a Pair, so a wrong element type fails later,
            // when pair.first or pair.second is read.
            val pair = value as Pair<Long, String>
            SystemClock.setCurrentTimeMillis(pair.first)
            val am =
                baseContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // The second element must be a time zone id such as "Europe/Paris".
            am.setTimeZone(pair.second) // timezoneid
            Timber.d("receive date time ${Date(pair.first)}, timezone ${pair.second}")
        }
    }

    override fun onCreate() {
        super.onCreate()
        Timber.i("onCreate")
        // Bound first so that BleToken already has castHal and bleHelper when the paired MAC is
        // written into it.
        BleToken.bind(castHal, bleHelper)
        handlePairedMacAddressChanged()
        val bleServerSupport = bleHelper.bleServerSupport
        wifiHelper.setupBleAndCastHal(bleServerSupport, castHal)
        // Registered after Wi-Fi setup and shares the same bleServerSupport instance.
        bleServerSupport.addDataHandler("DT", dateTimeHandler)

        // register callback for host
        bostonCmdListener = object : IBostonTestEventListener.Stub() {
            override fun onReceivedCmdString(cmd: String?) {
                Timber.d("onReceivedCmdString " + cmd)
                // Null commands are skipped. An IllegalStateException from parsing is logged and
                // dropped, so it never leaves this binder callback.
                try {
                    cmd?.let {
                        MessageEventController.applyAndResponse(
                            json = cmd,
                        )
                    }
                } catch (e: IllegalStateException) {
                    Timber.w(e, "not a json ignore it")
                }
            }

            // Bluetooth and Wi-Fi state requests are only logged.
            override fun onReceivedBtStateChangeReq(state: Int) {
                Timber.d("onReceivedBtStateChangeReq " + state)
            }

            override fun onReceivedWifiStateChangeReq(state: Int) {
                Timber.d("onReceivedWifiStateChangeReq " + state)
            }
        }.also {
            castHal.registerBostonTestEventListener(it)
        }

        // OFF emissions are ignored, and the collector stops only when the scope is cancelled.
        jalnenix.events.onEach {
            if (it == DoubleState.ON) wifiHelper.notifyCastHalIp()
        }.launchIn(this)
    }

    /**
     * init BleToken paired mac address with the remote device bt mac from castHal and keep it updated
     */
    private fun handlePairedMacAddressChanged() {
        // Seeds the MAC once, and a null result leaves BleToken unchanged.
        castHal.getRemoteDeviceBtMac(this)?.let {
            BleToken.updatePairedMacAddress(it)
        }
        // Later updates come only from RCV_BT_MAC events. Null payloads are skipped, and the
        // payload is cast to String.
        castHal.onCasthalEvent().filter { it.first == CasthalEvent.RCV_BT_MAC }.onEach { (_, mac) ->
            mac?.let {
                BleToken.updatePairedMacAddress(it as String)
            }
        }.launchIn(this)
    }

    override fun onDestroy() {
        Timber.d("onDestroy")
        // Cancelling first stops the collectors, so they cannot call helpers while those are being
        // cleaned up.
        cancel()
        bostonCmdListener?.let { castHal.unregisterBostonTestEventListener(it) }
        bleHelper.cleanUp()
        wifiHelper.cleanUp()
        castHal.cleanUp()
    }

    override fun onBind(intent: Intent): IBinder? {
        // Clients cannot bind; the service is only started.
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("onStartCommand startId: $startId flags: $flags")
        // START_STICKY lets the system recreate the service after it is killed, passing a null
        // intent.
        return START_STICKY
    }
}
