/*
 * Tracks the screen backlight as an ON/OFF state and drives it through the CastHalWrapper when a
 * state is applied. The reported state comes from three merged streams: screen state changes,
 * backlight level changes, and values that refresh pushes after it re-reads the device. Applying
 * ON restores the last positive level seen, or a default. Nothing is written while the keyboard
 * state is OFF. Several paths block the caller with runBlocking while they query the device.
 */
package com.mitara.boston.base.switchers

import android.content.Context
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.casthal.ScreenState
import com.mitara.boston.base.isBoston
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.broadcast
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

class BacklightSwitcher(
        private val context: Context,
        private val casthal: CastHalWrapper,
        // backlight changes are skipped while this is OFF
        private val keyboardState: BaseReadonlyStateSource<DoubleState>,
) : Switcher<DoubleState>(), Toggleable<DoubleState> {

    companion object {
        private const val SCREEN_OFF_THRESHOLD_VALUE = 0
        private const val SCREEN_ON_DARWIN_DEFAULT_VALUE = 1000
        private const val SCREEN_ON_BOSTON_DEFAULT_VALUE = 1400

        /**
         * Any level above 0 counts as ON, so 0 or a negative reading gives OFF.
         */
        fun toState(backLight: Int): DoubleState {
            return if (backLight > SCREEN_OFF_THRESHOLD_VALUE) {
                DoubleState.ON
            } else {
                DoubleState.OFF
            }
        }

        fun toState(screenState: ScreenState): DoubleState {
            return when (screenState) {
                ScreenState.ON -> DoubleState.ON
                ScreenState.OFF -> DoubleState.OFF
            }
        }
    }

    /**
     * The buffer lets refresh send without waiting for a collector of rawEvents.
     */
    private val refreshChannel = Channel<DoubleState>(Channel.BUFFERED)

    /**
     * Kotlin runs this after refreshChannel is created but before the lastBackLightOn initialiser
     * below.
     */
    init {
        init()
    }

    /**
     * -1 means no positive level has been cached yet, since only positive levels are stored here.
     */
    private var lastBackLightOn: Int = -1

    /**
     * Boston devices always get 1400. Otherwise, with cache -1 and a device reading of 0, the flow
     * emits -1, 0 and 1000, and 1000 is used. With cache 800, first stops after 800 and the device
     * is not queried.
     */
    private fun getLastBackLightOn(): Int {
        return if (context.isBoston()) {
            SCREEN_ON_BOSTON_DEFAULT_VALUE
        } else {
            val currBacklight = lastBackLightOn
            // first positive value of: cached value, device value, default
            runBlocking {
                flow {
                    emit(currBacklight)
                    emit(runBlocking { casthal.getValidBacklight() })
                    emit(SCREEN_ON_DARWIN_DEFAULT_VALUE)
                }
                        .first { (it > SCREEN_OFF_THRESHOLD_VALUE) }
            }
        }
    }

    private fun setLastBackLightOn(backlight: Int) {
        if (backlight > SCREEN_OFF_THRESHOLD_VALUE) {
            lastBackLightOn = backlight
        }
    }

    /**
     * The screen state wins, and the backlight level is read only when the screen state is null.
     */
    override fun initialState(): DoubleState {
        return casthal.getScreenState()?.let { toState(it) } ?: toState(runBlocking { casthal.getValidBacklight() })
    }

    override fun toggle(): DoubleState {
        Timber.d("toggle BacklightSwitcher")
        // This syncs the tracked state before inverting. A device level of 500 maps to ON, so the
        // switch turns OFF.
        refresh()
        return toState(runBlocking { casthal.getValidBacklight() }).inverse().also { turn(it) }
    }

    override fun applyState(state: DoubleState) {
        Timber.d("backlight start applyState $state")
        scope.launch {
            if (keyboardState.iss(DoubleState.OFF)) {
                Timber.i("ignore set back light when keyboard is off")
                return@launch
            }
            // The tracked state, not the parameter, is checked here. The current level is cached
            // before it is overwritten, so a later ON can restore it.
            if (this@BacklightSwitcher.state == DoubleState.ON) {
                setLastBackLightOn(casthal.getValidBacklight())
            }
            state.toBackLight().also {
                Timber.d("apply backlight $it")
                casthal.setBacklight(it)
            }
            refresh()
        }
    }

    override val rawEvents: Flow<DoubleState> get() {
        Timber.d("backlight ... get raw events")
        // Positive levels also refresh the cached level.
        val backlightEvent = casthal.onBacklightChanged()
                .onEach { if (it > 0) setLastBackLightOn(it) }.map { toState(it) }
        val refreshEvent = refreshChannel.broadcast(Channel.BUFFERED).asFlow()
        Timber.d("bakclight screen state flow...")
        val screenStateEvent = casthal.onScreenStateChanged().map { toState(it) }
        // Each access builds new flows, and flatMapMerge collects all three at once.
        return listOf(screenStateEvent, backlightEvent, refreshEvent).asFlow().flatMapMerge { it }
    }

    private fun refresh() = runBlocking {
        Timber.d("refresh getValidBacklight")
        val newValue = toState(casthal.getValidBacklight())
        val oldValue = state
        // Unchanged reads emit nothing.
        if (newValue != oldValue) {
            Timber.d("refresh backlight and update it to $newValue")
            refreshChannel.send(newValue)
        }
    }

    /**
     * OFF writes 0.
     */
    private fun DoubleState.toBackLight(): Int {
        return if (this == DoubleState.ON) getLastBackLightOn() else SCREEN_OFF_THRESHOLD_VALUE
    }
}
