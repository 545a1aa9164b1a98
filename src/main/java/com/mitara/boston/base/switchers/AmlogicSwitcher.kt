/*
 * Switches power through the cast HAL wrapper. applyState turns a DoubleStateExt into an
 * AmlogicState notification, then either a shell shutdown command or a boot-mode request, chosen
 * by isBoston. rawEvents supplies no events, so state changes only ever come in through
 * applyState.
 */
package com.mitara.boston.base.switchers

import android.content.Context
import com.mitara.boston.base.casthal.AmlogicState
import com.mitara.boston.base.casthal.BootMode
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.common.exec
import com.mitara.boston.base.isBoston
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class AmlogicSwitcher(
    private val context: Context,
    private val casthal: CastHalWrapper
): Switcher<DoubleStateExt>(
    defaultState = DoubleStateExt.UNKNOWN
) {

    init {
        init()
    }

    /**
     * Emits nothing and stays open until the collector cancels, so this switcher never reports
     * state from its own side.
     */
    override val rawEvents: Flow<DoubleStateExt> get() {
        return callbackFlow<DoubleStateExt> {

            awaitClose { }
        }
    }

    override fun applyState(state: DoubleStateExt) {
        // The work runs in a launched coroutine, so applyState returns before the HAL calls
        // finish.
        scope.launch {
            when (state) {
                DoubleStateExt.OFF -> {
                    // IDLE is sent before the shutdown is triggered on either branch.
                    casthal.notifyAmlogicState(AmlogicState.IDLE)
                    if (context.isBoston()) {
                        Timber.i("setprop sys.powerctl shutdown")
                        "setprop sys.powerctl shutdown".exec()
                    } else {
                        casthal.requestBootMode(BootMode.SHUTDOWN)
                    }
                }
                else -> {
                    // Any state other than OFF, including the default UNKNOWN, counts as active,
                    // and Boston devices skip the STARTUP request.
                    casthal.notifyAmlogicState(AmlogicState.ACTIVE)
                    if (!context.isBoston()) {
                        casthal.requestBootMode(BootMode.STARTUP)
                    }
                }
            }
        }
    }
}
