/*
 * Suspends until the BLE event flow emits ON, returning quietly after 20 seconds.
 */
package com.mitara.boston.base.switchers

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

internal suspend fun StatesManager.awaitBleOnEvent() {
    withTimeoutOrNull(20000L) {
        ble.events.first { it == DoubleState.ON }
    }
}
