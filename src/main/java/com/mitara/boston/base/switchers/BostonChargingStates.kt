/*
 * Derives an ON/OFF charging state from the cast HAL's battery-change stream: ON while charging or
 * full, OFF otherwise.
 */
package com.mitara.boston.base.switchers

import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.common.isCharging
import com.mitara.boston.base.common.isFull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class BostonChargingStates(
    private val casthal: CastHalWrapper
) : DoubleStateSource() {

    init {
        init()
    }

    override val rawEvents: Flow<DoubleState> get() = casthal.onBatteryChanged().map {
        // Charging, then full, then charging all map to ON, so distinctUntilChanged emits ON just
        // once for that run.
        if (it.isCharging() || it.isFull()) DoubleState.ON else DoubleState.OFF
    }.distinctUntilChanged()
}
