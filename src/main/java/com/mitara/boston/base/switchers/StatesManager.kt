/*
 * Coordinates the device's switchers, readonly state sources, timers and input event sources.
 * init() collects every source's flow on one scope and passes each event through handleBasicEvent,
 * then handleExceptionEvent, then onUnhandledEvent, stopping at the first stage that reports
 * handled. Handlers read current states with iss and drive other switchers with turn, turnAndWait
 * or turnAfter. Subclasses supply the dp, power key, charging, cast-on, shutdown-timeout and
 * timer-reset reactions. init() must run after injection and before dump(), because it fills
 * allSources.
 */
package com.mitara.boston.base.switchers

import android.content.Context
import android.os.SystemProperties
import com.mitara.boston.base.R
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.isBoston
import com.mitara.boston.base.utils.ShowOn
import com.mitara.boston.base.utils.ToastUtil
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

@Suppress("EXPERIMENTAL_API_USAGE")
abstract class StatesManager(context: Context?) {
    /**
     * Outcome of a handler. init() moves on to the next stage only while handled is false, and
     * handleBasicEvent calls resetTimer only on DONE from its first stage.
     */
    enum class Result(val handled: Boolean) {
        DONE(true),
        NOT_HANDLED(false)
    }

    /**
     * Pending bring-up started by whenCastOnDefaultOn. Both jalneNixOnDefault handlers cancel it
     * first, so only the latest setting change can still reach whenBleOn.
     */
    private var requestJob: Job? = null

    @Inject
    @BleSwitcherProvides
    lateinit var ble: Switcher<DoubleState>

    @Inject
    @WifiSwitcherProvides
    lateinit var wifi: Switcher<DoubleState>

    @Inject
    @JalneNixSwitcherProvides
    lateinit var jalneNix: Switcher<DoubleState>

    @Inject
    @EnableJalneNixOnDefaultSettingProvides
    lateinit var jalneNixOnDefault: Switcher<DoubleState>

    @Inject
    @AmlogicSwitcherProvides
    lateinit var amlogic: Switcher<DoubleStateExt>

    @Inject
    @BackLightsSwitcherProvides
    lateinit var backLights: Switcher<DoubleState>

    @Inject
    @PowerKeyEventSourceProvides
    lateinit var powerKey: EventSource<SimpleEvent>

    @Inject
    @TouchOrKeyboardEventSourceProvides
    lateinit var touchOrKeyboard: EventSource<SimpleEvent>

    @Inject
    @MixedModeSettingProvides
    lateinit var mixedMode: Switcher<DoubleState>

    @Inject
    @ChargerStateSourceProvides
    lateinit var charger: BaseReadonlyStateSource<DoubleState>

    @Inject
    @TurnOnBackLightSettingProvides
    lateinit var turnOnBackLight: Switcher<DoubleState>

    @Inject
    @DpConnectivityStateSourceProvides
    lateinit var dp : Switcher<DoubleState>

    @Inject
    @ScreenOffTimerProvides
    lateinit var screenOffTimer : Timer

    @Inject
    @ShutdownTimerProvides
    lateinit var shutdownTimer : Timer

    @Inject
    @BleProximityProvides
    lateinit var bleProximity: WriteableChannelEventSource<SimpleEvent>

    @Inject
    @KeyboardStateSourceProvides
    lateinit var keyboardState: BaseReadonlyStateSource<DoubleState>

    @Inject
    lateinit var casthal: CastHalWrapper

    /**
     * Every flow collector and every coroutine launched by the handlers runs here on
     * stateSourceDispatcher.
     */
    protected val scope = CoroutineScope(stateSourceDispatcher)

    /**
     * Read once at construction, and false when no context is given. While it is false,
     * whenScreenOffTimeoutBoston does nothing.
     */
    var isBoston: Boolean = if (context != null) context.isBoston() else false

    /**
     * Only versions 1 and 2 have branches in whenBleOn and whenMixedModeChanged. init may replace
     * this default from a system property.
     */
    protected var mixedModeVersion = 1 // default version

    val on = DoubleState.ON
    /**
     * The underscore aliases are the DoubleStateExt values used with amlogic, which is typed
     * differently from the other switchers.
     */
    val on_ = DoubleStateExt.ON
    val off = DoubleState.OFF
    val off_ = DoubleStateExt.OFF
    val unknown = DoubleStateExt.UNKNOWN
    val triggered = SimpleEvent.TRIGGERED

    /**
     * Filled by init(), and reading it earlier throws because it is lateinit. handleBasicEvent
     * compares these keys with the injected fields to pick a handler.
     */
    lateinit var allSources: Map<EventSource<out Event>, Flow<Event>>

    /**
     * This is evaluated on each call, not once, so it always reflects the current hal connection
     * and jalneNix state.
     */
    val casthalConnected = { casthal.isBostonConnected() || jalneNix iss on }
    /**
     * Open so subclasses can extend it. An override that skips this body starts no event
     * collection at all.
     */
    open fun init() {
        // wifi is not among the sources, so wifi state changes are never routed through these
        // handlers. Switchers contribute getUnpredictedState(), and the other sources their events
        // flow.
        allSources = mapOf(
                ble to ble.getUnpredictedState(),
                jalneNix to jalneNix.getUnpredictedState(),
                amlogic to amlogic.getUnpredictedState(),
                backLights to backLights.events,
                powerKey to powerKey.events,
                touchOrKeyboard to touchOrKeyboard.events,
                mixedMode to mixedMode.getUnpredictedState(),
                jalneNixOnDefault to jalneNixOnDefault.getUnpredictedState(),
                keyboardState to keyboardState.events,
                turnOnBackLight to turnOnBackLight.getUnpredictedState(),
                charger to charger.events,
                dp to dp.getUnpredictedState(),
                screenOffTimer to screenOffTimer.events,
                shutdownTimer to shutdownTimer.events,
                bleProximity to bleProximity.events
        )

        // Each flow gets its own collector, so sources are handled independently, while events
        // from one source are handled one at a time and in order.
        allSources.forEach { (source, events) ->
            events.onEach { event ->
                Timber.i("new event from $source $event")
                // For example, an amlogic event gets NOT_HANDLED from handleBasicEvent, is then
                // absorbed by handleExceptionEvent, and never reaches onUnhandledEvent.
                if (!handleBasicEvent(source, event).handled) {
                    if (!handleExceptionEvent(source, event).handled) {
                        onUnhandledEvent(source, event)
                    }
                }
            }.launchIn(scope)
        }

        // Both timers are reset once at startup; later resets go through resetTimer after each
        // DONE first-stage event.
        screenOffTimer.reset()
        shutdownTimer.reset()
        // The dp-on handling runs once here when dp is already on, without waiting for a dp event.
        if(dp iss on)  {
            whenDpOn()
        }
        // A missing, failing or non-numeric property, or a number outside
        // SUPPORT_MIX_MODE_VERSION, keeps the current value; for example, 2 is used only if that
        // set contains 2. Events handled before this point see version 1.
        val mixedModeVersionString = try { SystemProperties.get("boston.mixedmode.version") } catch (e: Exception) { null }
        mixedModeVersionString?.toIntOrNull()?.let {
            if (SUPPORT_MIX_MODE_VERSION.contains(it)) {
                Timber.i("set mixed mode version to $it")
                mixedModeVersion = it
            }
        }
        Timber.i("use mixed mode version $mixedModeVersion")
    }

    /**
     * A closed keyboard blocks any change but still reports DONE. With dp off, only amlogic is
     * woken. With dp on, wifi and jalneNix are turned on together with amlogic only when the
     * charger and mixedMode are both on, and turned off in every other case. The dp checks are
     * separate, so a dp state that is neither on nor off changes nothing.
     */
    fun wakeup(): Result {
        Timber.d("wakeup")
        if (keyboardState.iss(off)) {
            Timber.d("keyboard closed, can not wakeup")
            return Result.DONE
        }

        if (dp iss off) {
            Timber.d("wakeup without dp")
            amlogicWakeup()
        } else if (dp iss on) {
            Timber.d("wakeup with dp")
            if (charger iss on) {
                if (mixedMode iss on) {
                    Timber.d("get into mixed mode")
                    amlogic.turn(on_)
                    wifi.turn(on)
                    jalneNix.turn(on)
                } else {
                    wifi.turn(off)
                    jalneNix.turn(off)
                }
            } else {
                Timber.d("not mixed mode, turn off wifi/jalnenix")
                wifi.turn(off)
                jalneNix.turn(off)
            }
        }
        return Result.DONE
    }

    fun amlogicWakeup(): Result {
        Timber.d("amlogic wakeup")
        amlogic.turn(on_)

        return Result.DONE
    }


    /**
     * Turns off amlogic, wifi, jalneNix and ble in that order and leaves the backlights as they
     * are; lowPower adds the backlight.
     */
    fun amlogicShutdown(): Result {
        Timber.d("amlogic shutdown")
        amlogic.turn(off_)
        wifi.turn(off)
        jalneNix.turn(off)
        ble.turn(off)

        return Result.DONE
    }

    /**
     * Amlogic off is requested through turnAfter with a block that waits 30000 ms and then throws
     * CancellationException if the charger is on at that moment. The block therefore ends early in
     * that case.
     */
    fun amlogicShutdownAfterBlePaired(): Result {
        amlogic.turnAfter(off_) {
            delay(30000)
            if (charger.iss(on)) {
                throw CancellationException()
            }
        }
        return Result.DONE
    }

    fun lowPower(): Result {
        Timber.d("get into low power mode")
        backLights.turn(off)
        amlogicShutdown()
        return Result.DONE

    }

    abstract fun whenDpOff(): Result

    abstract fun whenDpOn(): Result

    /**
     * Does nothing unless dp is off, yet always returns DONE, so callers cannot tell from the
     * result whether anything was turned off.
     */
    fun sleep(): Result {
        Timber.d("sleep")
        if (dp iss off) {
            backLights.turn(off)
            wifi.turn(off)
            jalneNix.turn(off)
        }
        return Result.DONE
    }

    abstract fun whenChargingStateChanged(event: Event): Result

    abstract fun whenPowerKey(): Result

    /**
     * When wifi is on, jalneNix is started directly. Otherwise only wifi on is requested, and this
     * method does not turn jalneNix on.
     */
    fun whenTouchOrKeyboard(): Result {
        if (wifi iss on) {
            whenWifiOn()
        } else {
            wifi.turn(on)
        }
        return Result.DONE
    }

    /**
     * With dp on, mixed mode decides. Version 1 sends cmd_mixed_mode through casthal on the scope
     * and shows a toast, and version 2 continues as if ble proximity fired. With mixedMode off, or
     * with any other version, nothing happens.
     */
    fun whenBleOn(): Result {
        if (dp iss on) {
            if (mixedMode iss on) {
                if (mixedModeVersion == 1) {
                    Timber.d("ble on: notify user to unplug dp")
                    scope.launch {
                        casthal.transmitCmdString("cmd_mixed_mode")
                    }
                    ToastUtil.toast(ShowOn.TNT, R.string.amlogic_started)
                } else if (mixedModeVersion == 2) {
                    Timber.d("ble on: continue to mixed mode")
                    whenBleProximity()
                }
            } else {
                Timber.d("ble on: nothing todo on wired")
            }
        } else {
            // Proximity detection is armed only without dp, while jalneNix is still off, and when
            // jalneNixOnDefault or mixedMode is on.
            if (jalneNixOnDefault iss off && mixedMode iss off) {
                Timber.d("ble on: nothing todo with jalnenix on wireless")
            } else if (jalneNix iss on) {
                Timber.d("ble on: nothing todo with jalnenix on")
            } else {
                Timber.d("ble on: turn on proximity detection")
                bleProximity.trigger(on)
            }
        }
        return Result.DONE
    }

    /**
     * Called directly by whenBleOn and by version 2 of whenMixedModeChanged, not only for
     * bleProximity events.
     */
    fun whenBleProximity(): Result {
        Timber.d("ble near: turn on wifi and jalnenix")
        // If wifi is already on, its on event will not come again, so jalneNix is started
        // directly. Otherwise the wifi on event is expected to lead there.
        if (wifi iss on) {
            whenWifiOn()
        } else {
            wifi.turn(on)
        }
        return Result.DONE
    }

    /**
     * Regular and exceptional ble off are handled the same way.
     */
    fun whenBleOff(): Result {
        return whenExceptionalBleOff()
    }

    fun whenExceptionalBleOff(): Result {
        // Wifi is kept while jalneNix is on. Otherwise wifi is turned off and sleep() is tried,
        // which only acts when dp is off.
        if (jalneNix iss on) {
            Timber.d("ble off: nothing todo with jalnenix on")
        } else {
            Timber.d("ble off: turn off wireless cast...")
            wifi.turn(off)
            whenExceptionalWifiOff()
        }
        return Result.DONE
    }

    /**
     * Starts jalneNix only. It is reached through whenTouchOrKeyboard and whenBleProximity, since
     * init() does not route wifi events.
     */
    fun whenWifiOn(): Result {
        Timber.d("whenWifiOn")
        jalneNix.turn(on)
        return Result.DONE
    }

    /**
     * Acts only while dp is on. Otherwise it returns NOT_HANDLED, and the event ends in
     * onUnhandledEvent with a warning and a dump. With dp on, the shutdown timer is stopped first,
     * and a version other than 1 or 2 stops there but still returns DONE.
     */
    fun whenMixedModeChanged(event: Event): Result {
        Timber.d("whenMixedModeChanged $event")
        if (dp iss on) {
            shutdownTimer.stop()
            if (mixedModeVersion == 1) {
                // In version 1, any event other than on counts as off.
                if (event != on) {
                    wifi.turn(off)
                    jalneNix.turn(off)
                } else if (ble iss on) {
                    scope.launch {
                        casthal.transmitCmdString("cmd_mixed_mode")
                    }
                    ToastUtil.toast(ShowOn.TNT, R.string.amlogic_started)
                } else {
                    ToastUtil.toast(ShowOn.TNT, R.string.amlogic_starting)
                    amlogicWakeup()
                    // Each step waits for the one before it, so wifi comes up only after ble
                    // reports on, and jalneNix only after wifi does.
                    scope.launch {
                        // bring up ble, wifi and jalneNix one after another
                        ble.turnAndWait(on)
                        wifi.turnAndWait(on)
                        jalneNix.turn(on)
                    }
                }
            } else if (mixedModeVersion == 2) {
                Timber.d("mixed mode $event: turn jalneNix/wifi $event")
                // Version 2 requires a DoubleState event; any other type makes this cast throw.
                event as DoubleState
                if (event == on) {
                    ToastUtil.toast(ShowOn.TNT, R.string.amlogic_starting)
                    // If ble is already on, the whenBleProximity path is taken. Otherwise amlogic
                    // and ble are brought up, and jalneNix is chained after wifi.
                    if (ble iss on) {
                        // enable proximity
                        whenBleProximity()
                    } else {
                        amlogicWakeup()
                        ble.turn(on)
                        // jalneNix is turned on only after wifi reaches the requested state, and
                        // not right away.
                        wifi.turnAfter(event) {
                            jalneNix.turn(on)
                        }
                    }
                } else {
                    wifi.turn(off)
                    jalneNix.turn(off)
                }
            }
            return Result.DONE
        }
        Timber.d("mixed mode change: dp is off")
        return Result.NOT_HANDLED
    }

    @Suppress("UNUSED_PARAMETER")
    fun whenScreenOffTimeoutBoston(event: Event): Result {
        Timber.d("whenTimeoutBoston")
        if (!isBoston) {
            Timber.d("is not boston, just return")
            return Result.DONE
        }

        if (jalneNix iss on) {
            Timber.d("timeout: jalneNix is on. ignore timeout")
        } else if (dp iss on) {
            Timber.d("timeout: dp is on. ignore timeout")
        } else if (backLights iss off) {
            if (charger iss on) {
                Timber.d("timeout: get into sleep")
                // sleep checks dp again, and dp is already known to be off here.
                sleep()
            }
        } else if (backLights iss on) {
            Timber.d("timeout: tnt not running, turn off backlight")
            backLights.turn(off)
        } else {
            Timber.d("timeout: this case should never happen")
            return Result.NOT_HANDLED
        }
        return Result.DONE
    }

    abstract fun resetTimer(source: EventSource<out Event>, event: Event): Result

    @Suppress("UNUSED_PARAMETER")
    fun whenKeyboardStateChanged(event: Event): Result {
        return Result.DONE
    }

    abstract fun whenShutdownTimeout(): Result

    abstract fun whenCastOn(): Result

    /**
     * The command follows the setting's state as read inside the coroutine, not the event that
     * caused the call.
     */
    private fun whenTurnOnBackLightChanged(): Result {
        Timber.d("whenTurnOnBackLightChanged ${turnOnBackLight.state}")
        scope.launch {
            val cmd = if (turnOnBackLight iss on) "cmd_turn_on_back_light" else "cmd_turn_off_back_light"
            casthal.transmitCmdString(cmd)
        }
        return Result.DONE
    }

    /**
     * Works in two stages. Sources in the first when reset the timers through resetTimer when
     * their handler returns DONE. mixedMode and the two timers are checked only after that and
     * never reset the timers. A first-stage handler that returns NOT_HANDLED falls to the second
     * stage, where its source matches nothing, so the result is NOT_HANDLED.
     */
    fun handleBasicEvent(source: EventSource<out Event>, event: Event): Result {
        Timber.d("handleBasicEvent source: $source event: $event")
        val result = when(source) {
            ble -> {
                // Any event other than on goes to the off handler, not only off. The same holds
                // for jalneNix, dp and jalneNixOnDefault.
                if (event == on) whenBleOn() else whenBleOff()
            }
            jalneNix -> {
                if (event == on) whenCastOn() else whenCastOff()
            }
            powerKey -> whenPowerKey()
            touchOrKeyboard -> whenTouchOrKeyboard()
            dp -> {
                if (event == on) whenDpOn() else whenDpOff()
            }
            charger -> whenChargingStateChanged(event)
            keyboardState -> whenKeyboardStateChanged(event)
            bleProximity -> whenBleProximity()
            jalneNixOnDefault -> {
                if (event == on) whenCastOnDefaultOn() else whenCastOnDefaultOff()
            }
            turnOnBackLight -> whenTurnOnBackLightChanged()
            // Backlight events are accepted without action, so their only effect is resetting the
            // timers.
            backLights -> Result.DONE
            else -> { Result.NOT_HANDLED}
        }
        if (result == Result.DONE) {
            Timber.d("reset timer")
            resetTimer(source, event)
            return result
        }

        return when(source) {
            mixedMode -> whenMixedModeChanged(event)
            screenOffTimer -> whenScreenOffTimeoutBoston(event)
            shutdownTimer -> whenShutdownTimeout()
            else -> Result.NOT_HANDLED
        }
    }

    /**
     * Only amlogic is matched. Its events count as handled without any action and do not reset the
     * timers.
     */
    fun handleExceptionEvent(source: EventSource<out Event>, event: Event): Result {
        when (source) {
            amlogic -> {
                // handle everything
                return Result.DONE
            }
            else -> return Result.NOT_HANDLED
        }
    }

    /**
     * dump() needs allSources, which init() has set before any event can arrive.
     */
    fun onUnhandledEvent(source: EventSource<out Event>, event: Event): Result {
        Timber.w("undefined event: $source $event\n${dump()}")
        return Result.NOT_HANDLED
    }

    fun whenExceptionalWifiOff(): Result {
        Timber.d("when wifi off, get to sleep if possible")
        sleep()
        return Result.DONE
    }

    /**
     * Reached when jalneNix reports anything other than on. wifi is turned off without further
     * checks.
     */
    private fun whenCastOff(): Result {
        Timber.d("when jalnenix off, close wifi")
        wifi.turn(off)
        return Result.DONE
    }

    private fun whenCastOnDefaultOn(): Result {
        Timber.d("whenCastOnDefaultOn")
        // Cancelling the previous job keeps two bring-ups from running at the same time.
        requestJob?.cancel()
        requestJob = scope.launch {
            if (ble iss off) {
                ble.turnAndWait(on)
            }
            // ble is checked again after the wait, so whenBleOn runs only if ble actually came on.
            if (ble iss on) {
                whenBleOn()
            }
        }
        return Result.DONE
    }

    /**
     * Cancelling first stops a pending whenCastOnDefaultOn job from reaching whenBleOn after the
     * setting has gone off.
     */
    private fun whenCastOnDefaultOff(): Result {
        Timber.d("whenCastOnDefaultOff")
        requestJob?.cancel()
        if (jalneNix iss on) {
            jalneNix.turn(off)
        }
        wifi.turn(off)
        return Result.DONE
    }

    /**
     * Lists only the sources that are ReadableStateSource, one per line as the source and then its
     * events. Other sources are skipped, and the result is an empty string when none match.
     */
    fun dump(): String {
        var result = ""
        allSources.asSequence().filter { it.key is ReadableStateSource<*> }.forEach { (source, _) ->
            source as ReadableStateSource<out Event>
            result += "$source: ${source.events}\n"
        }
        return result
    }

}
