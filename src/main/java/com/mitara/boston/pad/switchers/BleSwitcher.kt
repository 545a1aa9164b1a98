package com.mitara.boston.pad.switchers

import androidx.lifecycle.Observer
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.Switcher
import com.mitara.boston.pad.ConnectionState
import com.mitara.boston.pad.LiveDataRepo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.sendBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.launch

@Deprecated("Should not use on boston")
class BleSwitcher : Switcher<DoubleState>() {

    init {
        init()
    }

    override fun applyState(state: DoubleState) {
    }

    override fun initialState(): DoubleState {
        // The value is null until something has been posted, and in that case the switcher starts
        // OFF.
        val connectionState = LiveDataRepo.connectionStateData.value
        return connectionState?.let { toDoubleState(it) } ?: DoubleState.OFF
    }

    @ExperimentalCoroutinesApi
    @ObsoleteCoroutinesApi
    override val rawEvents: Flow<DoubleState> get() {
        return channelFlow {
            // One observer instance, so the same one is removed again on close
            val updateState = Observer<ConnectionState> { connectionState ->
                sendBlocking(toDoubleState(connectionState))
            }
            val castSessionData = LiveDataRepo.connectionStateData
            // LiveData only allows observeForever on the main thread, so it is launched there and
            // not on the collector's dispatcher.
            launch(Dispatchers.Main) { castSessionData.observeForever(updateState) }
            awaitClose {
                // The flow's own scope may already be cancelled when this block runs, so the
                // removal is launched outside it, still on the main thread.
                GlobalScope.launch(Dispatchers.Main) { castSessionData.removeObserver(updateState) }
            }
        }
    }

    fun toDoubleState(connectionState: ConnectionState): DoubleState {
        // This when has no else branch, so every ConnectionState needs a case here. Paired and any
        // Wi-Fi or casting stage count as ON.
        val state = when (connectionState) {
            ConnectionState.PAIRED,
            ConnectionState.CONNECTING_WIFI,
            ConnectionState.RECONNECTING_WIFI,
            ConnectionState.WIFI_CONNECTED,
            ConnectionState.CASTING -> DoubleState.ON
            ConnectionState.UNPAIRED,
            ConnectionState.PAIRING,
            ConnectionState.ERROR -> DoubleState.OFF
        }
        return state
    }

}
