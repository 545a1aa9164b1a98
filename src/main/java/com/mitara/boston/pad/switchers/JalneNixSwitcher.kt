/*
 * Drives a JalneNixController through an ON/OFF switcher that starts OFF. Its events come from
 * LiveDataRepo's JalneNix state channel, reduced to ON/OFF. Applying OFF shuts the controller
 * down, and applying ON only logs.
 */
package com.mitara.boston.pad.switchers

import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.JalneNixState
import com.mitara.boston.base.switchers.Switcher
import com.mitara.boston.pad.LiveDataRepo
import com.mitara.boston.pad.cast.JalneNixController
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.ObsoleteCoroutinesApi
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import timber.log.Timber

class JalneNixSwitcher(private val controller: JalneNixController) :
    Switcher<DoubleState>(defaultState = DoubleState.OFF) {

    init {
        init()
    }

    override fun applyState(state: DoubleState) {
        when (state) {
            DoubleState.OFF -> {
                // Disconnect runs only when the switcher's current state is ON. Release runs on
                // every OFF.
                if (this.state == DoubleState.ON) controller.disconnect()
                controller.release()
            }
            else -> Timber.d("applyState $state in sink side, do nothing")
        }
    }

    @ExperimentalCoroutinesApi
    @ObsoleteCoroutinesApi
    override val rawEvents: Flow<DoubleState> get() {
        // The channel is wrapped with broadcast and turned into a flow. distinctUntilChanged then
        // drops repeats, so CONNECTING followed by CONNECTED emits ON once, not twice.
        return LiveDataRepo.jalneNixStateChannel.broadcast().asFlow()
            .map { jalneNixState ->
                when (jalneNixState) {
                    // CONNECTING already counts as ON; every other JalneNixState maps to OFF.
                    JalneNixState.CONNECTING,
                    JalneNixState.CONNECTED -> DoubleState.ON
                    else -> DoubleState.OFF
                }
            }
            .distinctUntilChanged()
    }

}
