/*
 * Two-state switcher for the DP connection. Its initial state comes from casthal's vuart
 * connection check. Later states come from a connection-state broadcast, with each intent mapped
 * to ON or OFF. Applying a state does nothing here.
 */
package com.mitara.boston.base.switchers

import android.content.Context
import android.content.IntentFilter
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.common.broadcastFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import timber.log.Timber

open class DpConnectivity(
        private val context: Context,
        private val casthal: CastHalWrapper
) : Switcher<DoubleState>() {

    override fun initialState(): DoubleState = DoubleState.fromBoolean(casthal.isVuartConnected()).also {
        Timber.d("initial dp state: $it")
    }

    override val rawEvents: Flow<DoubleState> get() =
            broadcastFlow(context, IntentFilter("smartisan.intent.action.BOSTON_CONNECTION_STATE")).filterNotNull().map {
                // Extra values 1 and 3 give ON. Any other value gives OFF, including a missing
                // extra, which reads as 0.
                when (it.getIntExtra("smartisan.intent.action.extra.CONNECTION_STATE", 0)) {
                    1,
                    3 -> DoubleState.ON
                    else -> DoubleState.OFF
                }
            }

    override fun applyState(state: DoubleState) {}
}
