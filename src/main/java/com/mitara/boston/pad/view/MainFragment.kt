/*
 * Drives the main screen from shared LiveData. It shows pairing, Wi-Fi and cast progress, the
 * version text and the battery state, and it moves the shared connection state forward or back.
 * Wi-Fi info updates become connection states. Every connection state change goes through
 * handleConnectionStateChanged, which first cancels pending timers and hides help, then redraws
 * the views and may arm one timeout. When that timeout fires it posts PAIRED or PAIRING, shows a
 * toast and counts Wi-Fi failures. Background work runs in a Default-dispatcher scope owned by the
 * fragment, so view updates switch to Main and background state writes use postValue.
 */
package com.mitara.boston.pad.view

import android.os.Bundle
import android.os.SystemProperties
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.lifecycle.Observer

import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.switchers.BaseReadonlyStateSource
import com.mitara.boston.base.switchers.BleSwitcherProvides
import com.mitara.boston.base.switchers.ChargerStateSourceProvides
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.DoubleState.OFF
import com.mitara.boston.base.switchers.DoubleState.ON
import com.mitara.boston.base.switchers.JalneNixState
import com.mitara.boston.base.switchers.Switcher
import com.mitara.boston.base.utils.ToastUtil
import com.mitara.boston.pad.ConnectionState
import com.mitara.boston.pad.LiveDataRepo
import com.mitara.boston.pad.R
import com.mitara.boston.pad.cast.JalneNixController
import com.mitara.boston.pad.service.BleToken
import com.mitara.boston.pad.service.WifiHelper
import com.mitara.boston.pad.util.ConnectionFail

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import timber.log.Timber

@AndroidEntryPoint
class MainFragment : Hilt_MainFragment(), CoroutineScope by CoroutineScope(Dispatchers.Default) {

    @Inject
    lateinit var castHal: CastHalWrapper

    @Inject
    lateinit var jalneNixController: JalneNixController

    @Inject
    lateinit var wifiHelper: WifiHelper

    @BleSwitcherProvides
    @Inject
    lateinit var bleSwitcher: Switcher<DoubleState>

    @ChargerStateSourceProvides
    @Inject
    lateinit var charger: BaseReadonlyStateSource<DoubleState>

    /**
     * Holds the pending timeout from handleConnectionFailed. Each state change and each onPause
     * cancels it, so a stale timeout never overrides a newer state.
     */
    private var waitWifiJob: Job? = null
    private val connectWifiTimeout = (15 * 1000).toLong()   // connect wifi timeout 15 seconds
    /**
     * The cast timeout reuses the same 15000 ms as the Wi-Fi timeout.
     */
    private val startCastTimeout = connectWifiTimeout
    /**
     * Counts Wi-Fi timeouts since the last WIFI_CONNECTED state; only that state resets it to 0.
     */
    private var wifiConnectionFailCount = 0
    private var showQuestionMarkJob: Job? = null
    /**
     * While PAIRING, the help question mark appears only after this delay, 15000 ms.
     */
    private val showQuestionMarkDelay: Long = connectWifiTimeout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("onViewCreated")
        // Both calls need the inflated view, which exists from this point on.
        updateVersionInfo()
        updateBatteryInfo()
        // observe connection state changes
        LiveDataRepo.connectionStateData.observe(viewLifecycleOwner, Observer {
            // LiveData calls this on the main thread for the current value and for each new one. A
            // value posted by a timeout therefore comes back through here and redraws the screen.
            handleConnectionStateChanged(it)
        })
        // Called after observing, so a state chosen here also reaches the observer above.
        initConnectionState()
        LiveDataRepo.wifiInfoData.observe(viewLifecycleOwner, Observer<String?> {
            val context = requireContext()
            val newState: ConnectionState
            if (it.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.wifi_text).text =
                    context.getText(R.string.wifi_disconnected)
                // Without Wi-Fi, the fallback depends only on whether bleSwitcher.iss(ON) holds.
                newState = if (bleSwitcher.iss(ON)) ConnectionState.PAIRED else ConnectionState.PAIRING
            } else {
                jalneNixController.start()
                // Drops every double quote, so an SSID reported as "Home" with quotes is shown as
                // Home.
                val ssid = it.filter { c -> c != '"' }
                requireView().findViewById<TextView>(R.id.wifi_text).text = ssid
                newState = ConnectionState.WIFI_CONNECTED
            }

            // Writes only if the state is not already WIFI_CONNECTED, and ignores lost Wi-Fi while
            // UNPAIRED or ERROR. Example: with the state UNPAIRED and empty Wi-Fi info, nothing
            // changes; with PAIRING and a non-empty SSID, the state becomes WIFI_CONNECTED.
            if (LiveDataRepo.connectionStateData.value != ConnectionState.WIFI_CONNECTED
                && !(it.isNullOrEmpty() && (LiveDataRepo.connectionStateData.value == ConnectionState.UNPAIRED
                        || LiveDataRepo.connectionStateData.value == ConnectionState.ERROR))
            ) {
                Timber.i("connection state changed to ${LiveDataRepo.connectionStateData.value} to $newState")
                LiveDataRepo.connectionStateData.value = newState
            }
        })

        // Each tap toggles the help text between visible and gone.
        requireView().findViewById<ImageView>(R.id.question_mark).setOnClickListener {
            requireView().findViewById<TextView>(R.id.help_text).visibility =
                if (requireView().findViewById<TextView>(R.id.help_text).visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    private fun initConnectionState() {
        // Replaces only a missing or CASTING state, so a state such as CONNECTING_WIFI survives a
        // resume. With no paired address it picks UNPAIRED even when BLE is on.
        if (LiveDataRepo.connectionStateData.value == null
            || LiveDataRepo.connectionStateData.value == ConnectionState.CASTING
        ) {
            LiveDataRepo.connectionStateData.value = when {
                BleToken.pairedAddress.isNullOrEmpty() -> ConnectionState.UNPAIRED
                bleSwitcher.iss(ON) -> ConnectionState.PAIRED
                else -> ConnectionState.PAIRING
            }
            Timber.i("set connection state to ${LiveDataRepo.connectionStateData.value}")
            // Any state reset here also tells the JalneNix channel it is disconnected.
            LiveDataRepo.jalneNixStateChannel.offer(JalneNixState.DISCONNECTED)
        }
    }

    override fun onResume() {
        super.onResume()
        Timber.i("onResume")
        // Coming back from casting, this turns CASTING back into a pairing state.
        initConnectionState()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // the collectors and timers above use requireView(), so they end with the view
        coroutineContext.cancelChildren()
    }

    override fun onPause() {
        super.onPause()
        Timber.i("onPause")
        // Stops a pending Wi-Fi or cast timeout from firing while the screen is not in front.
        waitWifiJob?.cancel()
        // Leaving the screen while Wi-Fi is connected is treated as the cast having started. The
        // IP is handed to the cast HAL and the state becomes CASTING, which onResume later resets.
        if (LiveDataRepo.connectionStateData.value == ConnectionState.WIFI_CONNECTED) {
            Timber.w("connection state should be CASTING")
            wifiHelper.notifyCastHalIp()
            LiveDataRepo.connectionStateData.value = ConnectionState.CASTING
            LiveDataRepo.jalneNixStateChannel.offer(JalneNixState.CONNECTED)
        }
    }

    private fun updateBatteryInfo() {
        launch {
            // Gives the battery query 1000 ms. On timeout or a null result the level is left
            // unchanged, but the charging state below is still read and shown.
            withTimeoutOrNull(1000) {
                // get battery info if exist
                castHal.getBatteryInfo()?.let {
                    withContext(Dispatchers.Main) {
                        requireView().findViewById<SmartisanBattery>(R.id.battery)?.setBatteryLevel(it.fullCapacitance)
                    }
                }
            }
            // get charging state
            withContext(Dispatchers.Main) {
                requireView().findViewById<SmartisanBattery>(R.id.battery)?.setChargingState(charger.iss(ON))
            }
        }

        // These collectors run in the fragment's own scope, whose jobs end in onDestroyView.
        castHal.onBatteryChanged().onEach {
            withContext(Dispatchers.Main) {
                // Later level changes go through the same path as the first read, always on Main.
                requireView().findViewById<SmartisanBattery>(R.id.battery)?.setBatteryLevel(it.fullCapacitance)
            }
        }.launchIn(this)

        charger.events.onEach {
            withContext(Dispatchers.Main) {
                // Each charger event sets charging exactly when the event equals ON.
                requireView().findViewById<SmartisanBattery>(R.id.battery)?.setChargingState(it == ON)
            }
        }.launchIn(this)
    }

    private fun updateVersionInfo() {
        val systemVersion = SystemProperties.get("ro.smartisan.version")
        if (systemVersion != null) {
            // Keeps the text before the first dash, so "7.0.2-abc" is shown as 7.0.2.
            val smartisanVersion = systemVersion.split('-')[0]
            requireView().findViewById<TextView>(R.id.version_text).text = context?.getString(
                R.string.version_text, smartisanVersion
            )
            requireView().findViewById<TextView>(R.id.version_text).visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the space the text takes in the layout.
            requireView().findViewById<TextView>(R.id.version_text).visibility = View.INVISIBLE
        }
        Timber.d("boston sn=${castHal.getBostonSn()}, versionInfo=${castHal.getBostonVersionInfo()}")
    }

    private fun handleConnectionStateChanged(state: ConnectionState) {
        // Runs before every branch, so any timer armed for the previous state is dropped first.
        preHandleConnectionStateChanged(state)
        when (state) {
            ConnectionState.PAIRED -> {
                // PAIRED is shown only while BLE is on. Otherwise PAIRING is posted, and that
                // value comes back through this method.
                if (bleSwitcher.iss(OFF)) {
                    Timber.w("ble is not connected, connection state changed to PAIRING")
                    LiveDataRepo.connectionStateData.postValue(ConnectionState.PAIRING)
                    return
                }
                requireView().findViewById<Group>(R.id.connect_phone_group).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.connection_state_text)
                    .setText(R.string.state_paired)
                requireView().findViewById<TextView>(R.id.connection_state_text).visibility =
                    View.VISIBLE
            }
            ConnectionState.PAIRING -> {
                requireView().findViewById<Group>(R.id.connect_phone_group).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.connection_state_text)
                    .setText(R.string.state_pairing)
                requireView().findViewById<TextView>(R.id.connection_state_text).visibility =
                    View.VISIBLE
                // Stored so the next state change can cancel it before the question mark shows.
                showQuestionMarkJob = launch {
                    delay(showQuestionMarkDelay)
                    withContext(Dispatchers.Main) {
                        requireView().findViewById<ImageView>(R.id.question_mark).visibility =
                            View.VISIBLE
                    }
                }
            }
            ConnectionState.UNPAIRED -> {
                // UNPAIRED shows the connect tip in the normal tip color, while ERROR below reuses
                // the same views in the error color.
                requireView().findViewById<TextView>(R.id.connect_phone_tip)
                    .setText(R.string.connect_to_pair)
                requireView().findViewById<TextView>(R.id.connect_phone_tip)
                    .setTextColor(requireContext().getColor(R.color.tip_text_color))
                requireView().findViewById<Group>(R.id.connect_phone_group).visibility =
                    View.VISIBLE
            }
            ConnectionState.ERROR -> {
                // Hides the state line so only the error tip is visible.
                requireView().findViewById<TextView>(R.id.connection_state_text).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.connect_phone_tip)
                    .setText(R.string.ble_verify_failed)
                requireView().findViewById<TextView>(R.id.connect_phone_tip)
                    .setTextColor(requireContext().getColor(R.color.tip_text_color_error))
                requireView().findViewById<Group>(R.id.connect_phone_group).visibility =
                    View.VISIBLE
            }
            ConnectionState.CONNECTING_WIFI -> {
                requireView().findViewById<Group>(R.id.connect_phone_group).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.connection_state_text)
                    .setText(R.string.state_connecting_wifi)
                requireView().findViewById<TextView>(R.id.connection_state_text).visibility =
                    View.VISIBLE
                // Arms a 15000 ms Wi-Fi timeout; reaching WIFI_CONNECTED before then cancels it
                // through preHandleConnectionStateChanged.
                handleConnectionFailed(ConnectionFail.WIFI_FAIL)
            }
            ConnectionState.RECONNECTING_WIFI -> {
                requireView().findViewById<Group>(R.id.connect_phone_group).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.connection_state_text)
                    .setText(R.string.state_reconnecting_wifi)
                requireView().findViewById<TextView>(R.id.connection_state_text).visibility =
                    View.VISIBLE
                handleConnectionFailed(ConnectionFail.WIFI_FAIL)
            }
            ConnectionState.WIFI_CONNECTED -> {
                // A successful connection clears the failure count, so the next timeout counts as
                // a first failure again.
                wifiConnectionFailCount = 0
                requireView().findViewById<Group>(R.id.connect_phone_group).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.connection_state_text)
                    .setText(R.string.state_wifi_connected)
                requireView().findViewById<TextView>(R.id.connection_state_text).visibility =
                    View.VISIBLE
                // Casting must start within startCastTimeout, or the state falls back and the
                // JalneNix controller is released.
                handleConnectionFailed(ConnectionFail.CAST_FAIL, startCastTimeout)
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Clears whatever the previous state left behind: its timeout, the delayed question mark, and
     * the help text the user may have opened.
     */
    private fun preHandleConnectionStateChanged(state: ConnectionState) {
        Timber.d("handleConnectionStateChanged for state=$state")
        waitWifiJob?.cancel()
        showQuestionMarkJob?.cancel()
        requireView().findViewById<ImageView>(R.id.question_mark).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.help_text).visibility = View.GONE
    }

    /**
     * Arms a single timer that, unless cancelled by a new state, falls back to PAIRED or PAIRING
     * and reports the failure with a toast.
     */
    private fun handleConnectionFailed(
        failType: ConnectionFail, timeout: Long = connectWifiTimeout
    ) {
        waitWifiJob = launch {
            delay(timeout)
            // Chosen after the delay, so it reflects the BLE state at timeout time.
            val newState = if (bleSwitcher.iss(ON)) ConnectionState.PAIRED else ConnectionState.PAIRING
            Timber.i("connection state changed from ${LiveDataRepo.connectionStateData.value} to $newState")
            // postValue, because this runs on the Default dispatcher.
            LiveDataRepo.connectionStateData.postValue(newState)
            val textId: Int
            if (failType == ConnectionFail.WIFI_FAIL) {
                wifiConnectionFailCount += 1
                Timber.i("wifi fail count=$wifiConnectionFailCount")
                // The first Wi-Fi timeout only toasts. From the second on, each timeout calls
                // handleConnectionTimeout and resets the count to 1. Example: the count goes 0 to
                // 1 (toast only), then 1 to 2 (handler called, count back to 1), then 1 to 2 again
                // (handler called again).
                if (wifiConnectionFailCount > 1) {
                    wifiHelper.handleConnectionTimeout()
                    wifiConnectionFailCount = 1
                }
                textId = R.string.connect_wifi_fail
            } else {
                // A cast timeout releases the JalneNix controller that the Wi-Fi observer started.
                jalneNixController.release()
                textId = R.string.easy_cast_connect_fail
            }
            ToastUtil.toast(resId = textId, type = 6)
        }
    }

}
