/*
 * Turns the BOSTON_CHARGE_CONNECTION_STATE broadcast into a two-valued charger state, mapping each
 * non-null intent to ON or OFF; init() runs from the constructor, after context is set.
 */
package com.mitara.boston.base.switchers

import android.content.Context
import android.content.IntentFilter
import com.mitara.boston.base.common.broadcastFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

class BostonChargerStates(
    private val context: Context
) : DoubleStateSource() {

    init {
        init()
    }

    override val rawEvents: Flow<DoubleState> get() = broadcastFlow(context,
        IntentFilter("smartisan.intent.action.BOSTON_CHARGE_CONNECTION_STATE")
    ).filterNotNull().map {
        // A missing extra defaults to 0, so only an explicit 1 gives ON; any other value, such as
        // 2, gives OFF.
        if (it.getIntExtra("smartisan.intent.action.extra.CHARGE_STATE", 0) == 1) DoubleState.ON
        else DoubleState.OFF
    }
}
