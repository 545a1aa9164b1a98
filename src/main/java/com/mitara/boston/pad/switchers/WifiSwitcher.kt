/*
 * Turns wifi availability into a DoubleState stream. A callbackFlow registers a NetworkCallback
 * for wifi-transport networks. The callback maps onAvailable to ON, and onUnavailable, onLosing
 * and onLost to OFF. It unregisters when collection ends. distinctUntilChanged drops repeats, so
 * two networks becoming available in a row emit one ON.
 */
package com.mitara.boston.pad.switchers

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.Switcher
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.channels.sendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

class WifiSwitcher(
    context: Context
) : Switcher<DoubleState>(defaultState = DoubleState.OFF) {
    val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    override fun applyState(state: DoubleState) {
    }

    /**
     * A getter, so each read builds a new flow and each collector registers its own callback.
     */
    override val rawEvents: Flow<DoubleState> get() = callbackFlow {
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .build()

        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                // sendBlocking blocks the callback thread until the channel accepts the value.
                sendBlocking(DoubleState.ON)
            }

            override fun onUnavailable() {
                super.onUnavailable()
                sendBlocking(DoubleState.OFF)
            }

            // Reported as OFF as soon as the network is about to be lost, not when it is gone.
            override fun onLosing(network: Network, maxMsToLive: Int) {
                super.onLosing(network, maxMsToLive)
                sendBlocking(DoubleState.OFF)
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                sendBlocking(DoubleState.OFF)
            }
        }
        connectivity.registerNetworkCallback(request, callback)

        // Keeps the producer suspended until cancellation; callbackFlow fails if its block returns
        // without awaitClose.
        awaitClose {
            connectivity.unregisterNetworkCallback(callback)
        }
    }.distinctUntilChanged()
}
