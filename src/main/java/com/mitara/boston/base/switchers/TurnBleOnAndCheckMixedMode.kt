package com.mitara.boston.base.switchers

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

internal suspend fun StatesManager.turnBleOnAndCheckMixedMode() {
    ble.turn(on)
    // Whole sequence is bounded at 20 seconds; on timeout it returns silently and the mixed-mode
    // check never runs.
    withTimeoutOrNull(20000L) {
        // Wait for BLE to report ON, then give other states a second to settle
        ble.events.first { it == DoubleState.ON }
        delay(1000L)
        Timber.w("ble turn on success")
        // BLE is checked again after the one-second settle, since it may have dropped meanwhile;
        // if so, mixed mode is turned off.
        if (mixedMode.iss(on)) {
            if (ble.iss(on)) {
                whenBleOn()
            } else {
                mixedMode.turn(off)
            }
        }
    }
}
