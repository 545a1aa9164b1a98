/*
 * Runs the BLE peripheral side of the pad and gates each connecting client on a verification
 * token. On creation it waits for the Bluetooth adapter to reach ON, enabling it if needed, and
 * listens for adapter state broadcasts. Once the adapter is ON it initializes BleServerSupport
 * with this object as the event callback and registers a "VI" data handler. A connected client
 * must send verify info within the timeout. On success the device is saved, code 0 is notified and
 * the token's flag bits drive the switchers, the cast source version and the shared connection
 * state. A rejection or timeout notifies a nonzero code and disconnects the client after a short
 * delay, and a disconnect of the current client returns the state to PAIRING and restarts
 * advertising.
 */
package com.mitara.boston.pad.service

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.mitara.boston.base.bean.VerifyResultBean
import com.mitara.boston.base.bluetooth.BleServerSupport
import com.mitara.boston.base.bluetooth.BleSupportCommon
import com.mitara.boston.base.switchers.BackLightsSwitcherProvides
import com.mitara.boston.base.switchers.BaseReadonlyStateSource
import com.mitara.boston.base.switchers.BleSwitcherProvides
import com.mitara.boston.base.switchers.ChargerStateSourceProvides
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.DpConnectivityStateSourceProvides
import com.mitara.boston.base.switchers.ShutdownTimerProvides
import com.mitara.boston.base.switchers.Switcher
import com.mitara.boston.base.switchers.Timer
import com.mitara.boston.base.switchers.TurnOnBackLightSettingProvides
import com.mitara.boston.pad.ConnectionState
import com.mitara.boston.pad.LiveDataRepo
import com.mitara.boston.pad.cast.JalneNixController

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

import timber.log.Timber

/**
 * Coroutines launched here run on Dispatchers.Default, so timers and delayed disconnects may run
 * alongside BLE callbacks.
 */
@Singleton
class BleHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    @BleSwitcherProvides private val bleSwitcher: Switcher<DoubleState>,
    @ShutdownTimerProvides private val shutdownTimer: Timer,
    @BackLightsSwitcherProvides private val backLight: Switcher<DoubleState>,
    @ChargerStateSourceProvides private val charger: BaseReadonlyStateSource<DoubleState>,
    @TurnOnBackLightSettingProvides private val turnOnBackLight: Switcher<DoubleState>,
    @DpConnectivityStateSourceProvides private val dp: Switcher<DoubleState>,
    private val jalneNixController: JalneNixController
) : BleServerSupport.BleEventCallback, CoroutineScope by CoroutineScope(Dispatchers.Default) {

    /**
     * Two paths can reach initBleSupport: the startup check and a STATE_ON broadcast. This flag
     * makes the second call return early.
     */
    private var initialized = false
    private var bluetoothAdapter: BluetoothAdapter =
        BluetoothAdapter.getDefaultAdapter()
    val bleServerSupport: BleServerSupport =
        BleServerSupport.getDefaultLeSupport(context)
    private var verifyTimeoutJob: Job? = null
    /**
     * Milliseconds a connected client has to deliver verify info before code 2 is sent and the
     * client is dropped.
     */
    private val connectionVerifyTimeout = 3000L
    /**
     * Pause between notifying a nonzero result and disconnecting, so the notify call is issued
     * before the link is dropped.
     */
    internal val disconnectDelay = 500L

    /**
     * Accepts only String payloads; other values are logged and ignored. BleToken.verifyData
     * yields a pair whose first item is the pass flag and whose second is the flag int passed to
     * onBlePaired.
     */
    private val verifyInfoHandler = object : BleSupportCommon.BleDataHandler {
        override fun onReceived(value: Any, device: BluetoothDevice) {
            if (value is String) {
                Timber.d("Ble verify info is $value, $device")
                // Cancelled before checking, so any String, valid or not, stops the code 2 timer;
                // a bad token gets code 1 instead.
                verifyTimeoutJob?.cancel()
                val result = BleToken.verifyData(value)
                if (result.first) {
                    bleServerSupport.savePairedDevice(device)
                    notifyVerifyResult(0, device)
                    onBlePaired(result.second)
                } else {
                    notifyVerifyResult(1, device)
                    // ERROR is posted only when the BLE switcher is OFF and a paired address is
                    // known; any other failure is just logged as an unpaired caller.
                    if (bleSwitcher.iss(DoubleState.OFF) && BleToken.pairedAddress != null) {
                        Timber.i("connection state changed from ${LiveDataRepo.connectionStateData.value} to ERROR")
                        LiveDataRepo.connectionStateData.postValue(ConnectionState.ERROR)
                    } else {
                        Timber.w("connect call from unpaired device $device")
                    }
                }
            } else {
                Timber.w("unexpected verify info value $value")
            }
        }
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                BluetoothAdapter.ACTION_STATE_CHANGED -> handleBluetoothStateChanged(intent)
            }
        }
    }

    init {
        checkBluetoothState()
    }

    /**
     * Re-reads the state once after 2000 ms if it is not ON. If it is ON, it initializes. If it is
     * OFF or turning off, it calls enable() and relies on the broadcast. Otherwise it waits 1000
     * ms more and either initializes or calls enable() again.
     */
    private fun checkBluetoothState() {
        launch {
            var state = bluetoothAdapter.state
            if (state != BluetoothAdapter.STATE_ON) {
                Timber.w("bluetooth state is $state, wait..")
                delay(2000)
                state = bluetoothAdapter.state
            }
            val filter = IntentFilter()
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            // Registered before branching, so the STATE_ON broadcast that follows enable() reaches
            // handleBluetoothStateChanged.
            context.registerReceiver(broadcastReceiver, filter)
            if (state == BluetoothAdapter.STATE_ON) {
                initBleSupport()
                return@launch
            } else if (state == BluetoothAdapter.STATE_OFF
                || state == BluetoothAdapter.STATE_TURNING_OFF
            ) {
                bluetoothAdapter.enable()
                Timber.i("enable bluetooth")
                return@launch
            } else {
                Timber.i("still in turing on, state=$state")
                delay(1000)
                state = bluetoothAdapter.state
                if (state != BluetoothAdapter.STATE_ON) {
                    Timber.i("still not turn on, force call enable, state=$state")
                    bluetoothAdapter.enable() // force call
                } else {
                    initBleSupport()
                }
            }
        }
    }

    fun handleBluetoothStateChanged(intent: Intent) {
        // A missing extra defaults to STATE_OFF, which matches no branch, so nothing happens.
        val state = intent.getIntExtra(
            BluetoothAdapter.EXTRA_STATE,
            BluetoothAdapter.STATE_OFF
        )
        Timber.i("handleBluetoothStateChanged state=$state")
        when (state) {
            BluetoothAdapter.STATE_ON -> launch { initBleSupport() }
        }
    }

    /**
     * Disconnects whatever currentDevice holds, which may be null, and stops listening for adapter
     * broadcasts.
     */
    fun cleanUp() {
        val device = bleServerSupport.currentDevice
        bleServerSupport.disconnectClient(device)
        context.unregisterReceiver(broadcastReceiver)
    }

    /**
     * Sending code 1 makes notifyVerifyResult schedule a disconnect after disconnectDelay. Nothing
     * happens when no client is tracked.
     */
    fun forgetClient() {
        val device = bleServerSupport.currentDevice
        if (device != null) {
            notifyVerifyResult(1, device)
        }
    }

    /**
     * Each call creates a new single-thread context, and the initialized flag is checked and set
     * inside it.
     */
    internal suspend fun initBleSupport() = withContext(newSingleThreadContext("initBle")) {
        if (initialized) {
            Timber.w("call initBleSupport again!")
            return@withContext
        }
        initialized = true
        Timber.i("init ble support")
        bleServerSupport.initialize(this@BleHelper)
        // verify info sent by the client
        bleServerSupport.addDataHandler("VI", verifyInfoHandler)
    }

    override fun onConnectCallback(device: BluetoothDevice) {
        Timber.i("GattService connected, device $device")
        // Only one timer is tracked, so a new connection cancels the previous device's pending
        // timeout.
        verifyTimeoutJob?.cancel()
        verifyTimeoutJob = launch {
            delay(connectionVerifyTimeout)
            notifyVerifyResult(2, device)
        }
    }

    // bit 0: auto cast, bit 1: turn on back light, bits 4 and up: source version
    private fun onBlePaired(freeze: Int) {
        // Example: freeze = 35 (binary 100011) sets bits 0 and 1, so auto cast and backlight are
        // both true and the source version is 35 shr 4 = 2. The backlight itself is switched on
        // only if the charger is also ON.
        bleSwitcher.turn(DoubleState.ON)
        shutdownTimer.reset()

        val autoCast = (freeze and 1) != 0
        val turnOnBackLight = (freeze and 2) != 0
        this.turnOnBackLight.turn(if (turnOnBackLight) DoubleState.ON else DoubleState.OFF)
        if (autoCast && turnOnBackLight && charger.iss(DoubleState.ON)) {
            backLight.turn(DoubleState.ON)
        }
        Timber.i("onBlePaired turnOnBackLight=$turnOnBackLight, auto cast=$autoCast")
        jalneNixController.setSourceVersion(freeze shr 4)
        // With auto cast on and dp OFF the state becomes CONNECTING_WIFI; in every other case,
        // including auto cast with dp ON, it becomes PAIRED.
        val state: ConnectionState = if (autoCast && dp.iss(DoubleState.OFF)) {
            ConnectionState.CONNECTING_WIFI
        } else {
            ConnectionState.PAIRED
        }
        Timber.i("connection state changed from ${LiveDataRepo.connectionStateData.value} to $state")
        LiveDataRepo.connectionStateData.postValue(state)
        // Advertising stays stopped until the current client disconnects and onDisconnectCallback
        // restarts it.
        bleServerSupport.stopAdvertising()
    }

    /**
     * Disconnects of devices other than the tracked current client are ignored.
     */
    override fun onDisconnectCallback(device: BluetoothDevice) {
        val currentAddress = device.address
        val client = bleServerSupport.currentDevice
        if (currentAddress == client?.address) {
            bleServerSupport.currentDevice = null
            Timber.i("GattService disconnected device $device")
            bleSwitcher.turn(DoubleState.OFF)
            shutdownTimer.reset()
            Timber.i("connection state changed from ${LiveDataRepo.connectionStateData.value} to PAIRING")
            LiveDataRepo.connectionStateData.postValue(ConnectionState.PAIRING)
            bleServerSupport.restartAdvertising()
        }
    }

    /**
     * Codes used here: 0 for a verified client, 1 for a rejected or forgotten one, 2 for a
     * timeout. If toByteArray returns null, nothing is notified, but a nonzero code still
     * disconnects.
     */
    private fun notifyVerifyResult(code: Int, device: BluetoothDevice) {
        Timber.i("notifyVerifyResult $code")
        val bs = VerifyResultBean.toByteArray(code)
        if (bs != null) {
            bleServerSupport.notifyCharacteristicChanged(bs, device)
        }
        if (code != 0) {
            launch {
                delay(disconnectDelay)
                bleServerSupport.disconnectClient(device)
            }
        }
    }
}
