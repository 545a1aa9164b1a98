/*
 * Drives the pad's power and connection behaviour from the shared switchers of StatesManager. init
 * subscribes to jalneNix events and to casthal custom commands, and the overridden hooks react to
 * dp on/off, shutdown timeout, charging changes and timer resets. The hooks read switcher states
 * through iss to choose between sleep, lowPower, amlogicShutdown or doing nothing. The only local
 * state is isRebootingTNT: a custom command sets it and the next jalneNix off event clears it.
 */
package com.mitara.boston.pad.switchers

import android.content.Context
import com.mitara.boston.base.switchers.Event
import com.mitara.boston.base.switchers.EventSource
import com.mitara.boston.base.switchers.StatesManager
import com.mitara.boston.pad.ConnectionState
import com.mitara.boston.pad.LiveDataRepo
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber
import javax.inject.Inject

class PadStatesManager @Inject constructor(
    @ApplicationContext context: Context
) : StatesManager(context) {

    /**
     * While true, the next jalneNix off event posts WIFI_CONNECTED instead of calling sleep. A
     * repeated command before that event still covers only one off event.
     */
    private var isRebootingTNT = false

    override fun init() {
        // Base setup runs before the subscriptions below are launched in scope.
        super.init()

        jalneNix.events.onEach {
            // Only off events are handled; other events pass through with no action.
            if (it == off) {
                if (isRebootingTNT) {
                    Timber.i("rebooting, don't sleep")
                    isRebootingTNT = false
                    Timber.i("connection state changed from to ${LiveDataRepo.connectionStateData.value} to WIFI_CONNECTED")
                    // postValue delivers later on the main thread, so reading value right after
                    // this can still return the old state.
                    LiveDataRepo.connectionStateData.postValue(ConnectionState.WIFI_CONNECTED)
                } else {
                    Timber.d("whenCastOff, get to sleep if possible")
                    sleep()
                }
            }
        }.launchIn(scope)

        // Each known command string maps to one switcher action; unknown strings are only logged.
        casthal.onReceiveCustomCmd().onEach {
            when (it) {
                "cmd_turn_on_back_light" -> turnOnBackLight.turn(on)
                "cmd_reboot_tnt" -> isRebootingTNT = true
                "cmd_turn_off_back_light" -> turnOnBackLight.turn(off)
                "cmd_mixed_mode" -> {
                    // mixedMode is turned on before amlogicWakeup runs.
                    mixedMode.turn(on)
                    amlogicWakeup()
                }
                else -> Timber.w("unknown receive cmd $it")
            }
        }.launchIn(scope)
    }

    override fun whenDpOn(): Result {
        jalneNix.turn(off)

        // With the charger on, jalneNix is still turned off but the amlogic shutdown is skipped.
        if (charger.iss(on)) return Result.DONE

        amlogicShutdownAfterBlePaired()
        return Result.DONE
    }

    /**
     * Cases are checked in order: mixed mode on, then jalneNix off, then anything else. Example:
     * mixed mode on, jalneNix off, ble on turns mixed mode off and posts CONNECTING_WIFI; with ble
     * off it posts PAIRING.
     */
    override fun whenDpOff(): Result {
        Timber.d("whenDpOff")

        if (mixedMode.iss(on)) {
            Timber.d("dp off: mixed mode on")
            mixedMode.turn(off)

            if (jalneNix.iss(off)) {
                val state = if (ble.iss(on)) ConnectionState.CONNECTING_WIFI else ConnectionState.PAIRING
                Timber.i("connection state changed from ${LiveDataRepo.connectionStateData.value} to ${state}")
                LiveDataRepo.connectionStateData.postValue(state)
            }
        } else if (jalneNix.iss(off)) {
            if (charger.iss(on)) {
                backLights.turn(off)
            } else {
                lowPower()
            }
        } else {
            Timber.d("dp off: do nothing when cast is on")
        }

        return Result.DONE
    }

    override fun whenCastOn(): Result {
        return Result.DONE
    }

    /**
     * Checks run in order: jalneNix on or charger on cancels the shutdown. With dp on, mixed mode
     * on also cancels it, and otherwise only amlogic is shut down; with dp off, lowPower runs.
     */
    override fun whenShutdownTimeout(): Result {
        if (jalneNix.iss(on)) {
            Timber.d("ignore shutdown timeout for jalnenix ON")
            return Result.DONE
        }

        if (charger.iss(on)) {
            Timber.d("ignore shutdown timeout for charger ON")
            return Result.DONE
        }

        when {
            dp.iss(on) -> {
                if (mixedMode.iss(on)) {
                    Timber.d("ignore shutdown timeout for in mixed mode")
                    return Result.DONE
                }

                Timber.d("shutdown timeout: dp ON, just shutdown amlogic")
                amlogicShutdown()
            }
            else -> {
                Timber.d("shutdown timeout: low power")
                lowPower()
            }
        }

        return Result.DONE
    }

    override fun whenPowerKey(): Result {
        return Result.DONE
    }

    /**
     * Only an on event acts, turning amlogic to on_; off events change nothing.
     */
    override fun whenChargingStateChanged(event: Event): Result {
        if (event == on) {
            amlogic.turn(on_)
        }
        return Result.DONE
    }

    /**
     * The shutdown timer restarts only for events from ble, dp, jalneNix or charger, and only
     * while dp, jalneNix and charger are all off; otherwise it stops. Example: charger goes off
     * while dp and jalneNix are off, so the timer restarts.
     */
    override fun resetTimer(source: EventSource<out Event>, event: Event): Result {
        if (source == ble || source == dp
            || source == jalneNix || source == charger) {
            if (dp.iss(off) && jalneNix.iss(off) && charger.iss(off)) {
                shutdownTimer.reset()
            } else {
                shutdownTimer.stop()
            }
        }

        // Runs for every source: the screen-off timer stops while backLights is off and restarts
        // on any event while it is not.
        if (backLights.iss(off)) {
            screenOffTimer.stop()
        } else {
            screenOffTimer.reset()
        }

        return Result.DONE
    }
}
