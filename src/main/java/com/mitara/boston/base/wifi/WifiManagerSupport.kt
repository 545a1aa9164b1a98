/*
 * Manages one requested Wi-Fi connection at a time on Android. connectWifi stores the target
 * WifiConfiguration and turns the radio on if it is off. connect then joins that network, first
 * dropping any other associated SSID. startup must run first: it sets the client callback,
 * registers a Wi-Fi network callback and registers a receiver for radio state changes, and
 * shutdown unregisters both. When the radio becomes enabled, the receiver resumes the stored
 * config, or removes every saved network if none is stored.
 */
package com.mitara.boston.base.wifi

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Delegating CoroutineScope on Dispatchers.Default lets the broadcast receiver launch the
 * suspending work it needs.
 */
class WifiManagerSupport(private val mContext: Context) : CoroutineScope by CoroutineScope(Dispatchers.Default) {
    lateinit var mWifiManager: WifiManager
    private val mConnectivityManager: ConnectivityManager

    private val mConnectivityCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            val info = mWifiManager.connectionInfo
            // The id is kept so that onLost can remove this network later.
            mConnectedNetworkId = info.networkId
            // A network that was not requested through connectWifi is dropped
            if (mWifiConfig == null) {
                Timber.w("don't have wifi config, disconnect netId=${mConnectedNetworkId}")
                mWifiManager.disconnect()
                return
            }
            val ssid = info.ssid
            Timber.i("network $ssid is connected, netId=$mConnectedNetworkId")
            // The client receives the SSID and the integer IPv4 address as reported by WifiInfo.
            mClientCallback?.onConnected(ssid to info.ipAddress)
        }

        override fun onLost(network: Network) {
            Timber.i("network onLost")
            // The id is reset after removal, so a repeated onLost does not remove a network twice
            // but still notifies the client.
            if (mConnectedNetworkId != WifiConfiguration.INVALID_NETWORK_ID) {
                Timber.d("onLost network, remove network id=$mConnectedNetworkId")
                mWifiManager.removeNetwork(mConnectedNetworkId)
                mConnectedNetworkId = WifiConfiguration.INVALID_NETWORK_ID
            }
            // A lost network is reported as an empty SSID with address 0.
            mClientCallback?.onDisconnected("" to 0)
        }

        override fun onUnavailable() {
            Timber.w("network onUnavailable")
            mClientCallback?.onFailed()
        }

    }

    private val mWifiStateChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Timber.d("mWifiStateChangeReceiver action: ${intent?.action}")
            when (intent?.action) {
                WifiManager.WIFI_STATE_CHANGED_ACTION -> {
                    // A missing extra yields -1, which matches neither state and is ignored.
                    val state = intent!!.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1)
                    Timber.d("wifi state changed action: state =$state")
                    when (state) {
                        WifiManager.WIFI_STATE_ENABLED -> {
                            // The work runs in a coroutine because delay is a suspending call and
                            // onReceive cannot suspend.
                            launch {
                                if (mWifiConfig != null) {
                                    // Because the radio is now enabled, connectWifi goes straight
                                    // to connect with the stored config.
                                    connectWifi(mWifiConfig)
                                } else {
                                    // No pending config: clear saved networks once wifi has settled
                                    delay(600)
                                    mWifiManager.configuredNetworks.forEach { net ->
                                        Timber.i("remove configured network id=${net.networkId}")
                                        mWifiManager.removeNetwork(net.networkId)
                                    }
                                }
                            }
                        }
                        WifiManager.WIFI_STATE_DISABLED -> {
                            Timber.d("wifi is disable")
                        }
                        else -> {
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    private var mClientCallback: WifiConnectCallback? = null
    /**
     * INVALID_NETWORK_ID means no connected network is being tracked.
     */
    private var mConnectedNetworkId: Int = WifiConfiguration.INVALID_NETWORK_ID

    interface WifiConnectCallback {
        fun onConnected(wifiInfo: Pair<String, Int>)
        fun onDisconnected(wifiInfo: Pair<String, Int>)
        fun onFailed()
    }

    init {
        Timber.d("init")
        // Construction fails with UnsupportedOperationException when either system service is
        // unavailable.
        mWifiManager = (mContext.getSystemService(Context.WIFI_SERVICE) ?: run {
            Timber.e("get WifiManager is null, throw UnsupportedOperationException")
            throw UnsupportedOperationException("WifiManager is null")
        }) as WifiManager
        mConnectivityManager =
            (mContext.getSystemService(Context.CONNECTIVITY_SERVICE) ?: run {
                Timber.e("connectivity service is null, throw UnsupportedOperationException")
                throw UnsupportedOperationException()
            }) as ConnectivityManager
    }

    /**
     * Calling startup more than once registers the callback and receiver again, so shutdown should
     * balance each call.
     */
    fun startup(callback: WifiConnectCallback) {
        Timber.d("startup callback")
        mClientCallback = callback
        val request = NetworkRequest.Builder().apply {
            addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        }.build()
        mConnectivityManager.registerNetworkCallback(request, mConnectivityCallback)
        val filter = IntentFilter()
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        mContext.registerReceiver(mWifiStateChangeReceiver, filter)
    }

    fun shutdown() {
        Timber.d("shutdown")
        mConnectivityManager.unregisterNetworkCallback(mConnectivityCallback)
        mContext.unregisterReceiver(mWifiStateChangeReceiver)
    }

    /**
     * This is the target network. When it is null, no connection is wanted: onAvailable
     * disconnects, and radio enable clears saved networks.
     */
    private var mWifiConfig: WifiConfiguration? = null

    fun connectWifi(wifiConfig: WifiConfiguration?) {
        // Connecting still proceeds without startup, but no results are reported because the
        // client callback is null.
        if (mClientCallback == null) {
            Timber.w("found startup() not invoke,before connectWifi")
        }
        Timber.d("connectWifi config: ${wifiConfig?.SSID}")
        mWifiConfig = wifiConfig
        when (mWifiManager.wifiState) {
            // While the radio is ENABLING, the code connects at once instead of waiting for the
            // enabled broadcast.
            WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_ENABLED -> {
                Timber.d("wifi is enable, connect with config")
                mWifiConfig?.let {
                    connect(it)
                }
            }
            else -> {
                // The connection continues from the receiver once wifi is enabled
                Timber.d("wifi is disable, start enable wifi")
                // The radio may be disabled or disabling here. The stored config is picked up by
                // the receiver on WIFI_STATE_ENABLED.
                mWifiManager.isWifiEnabled = true
            }
        }
    }

    fun startScan() {
        Timber.d("start scan")
        mWifiManager.startScan()
    }


    private fun connect(config: WifiConfiguration?) {
        Timber.d("connect with config: $config")
        config?.let {
            val wifiInfo: WifiInfo? = mWifiManager.connectionInfo
            if (wifiInfo != null) {
                val currSSID = wifiInfo.ssid
                // Matching SSID with a nonzero address counts as already connected, so the client
                // is told immediately and no new connect is issued.
                if (currSSID == it.SSID && wifiInfo.ipAddress != 0) {
                    Timber.i("wifi has connected")
                    mClientCallback?.onConnected(wifiInfo.ssid to wifiInfo.ipAddress)
                    return
                }
                // Android reports "<unknown ssid>" when not associated, and in that case there is
                // nothing to disconnect.
                if (currSSID != "<unknown ssid>") {
                    Timber.i("disconnect old wifiInfo $currSSID")
                    mWifiManager.disconnect()
                }
            }
            Timber.i("start connect")
            mWifiManager.connect(it, object : WifiManager.ActionListener {
                // Success only means the request was accepted; the connected result arrives later
                // through onAvailable.
                override fun onSuccess() {
                    Timber.d("do connect wifi")
                }

                override fun onFailure(reason: Int) {
                    Timber.w("connect wifi fail reason=$reason")
                    mClientCallback?.onFailed()
                }

            })
        }
    }

    fun closeWifi() {
        Timber.d("closeWifi")
        // mWifiConfig is left set, so if the radio is enabled again the receiver reconnects to it.
        mWifiManager.isWifiEnabled = false
    }

    suspend fun restartWifi() {
        Timber.w("connect wifi fails, try restart")
        // The config is cleared first, so the enable that follows runs the branch that removes
        // saved networks instead of reconnecting.
        mWifiConfig = null
        mWifiManager.isWifiEnabled = false
        // Waiting one second between off and on gives the radio time to go down before it is
        // re-enabled.
        delay(1000)
        mWifiManager.isWifiEnabled = true
    }
}
