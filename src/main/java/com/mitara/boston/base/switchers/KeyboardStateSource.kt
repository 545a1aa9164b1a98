/*
 * Turns hall sensor readings into a read-only ON/OFF state that starts at ON: a reading with both
 * hall values zero maps to OFF, while any other reading, or null data, maps to ON.
 */
package com.mitara.boston.base.switchers

import com.mitara.boston.base.casthal.CastHalWrapper
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class KeyboardStateSource(
    val casthal: CastHalWrapper
): BaseReadonlyStateSource<DoubleState>(DoubleState.ON) {

    init {
        init()
    }

    override val rawEvents: Flow<DoubleState>
        get() = casthal.onHallData().map { data ->
            val closed = data?.run {
                hall1Value == 0 && hall2Value == 0
            } ?: false
            if (closed) DoubleState.OFF else DoubleState.ON
        }
}
