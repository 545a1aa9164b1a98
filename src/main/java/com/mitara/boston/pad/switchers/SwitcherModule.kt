/*
 * Hilt module that provides the pad's switchers, event sources and timers as singletons. Each
 * binding carries a qualifier annotation, so the many Switcher<DoubleState> bindings stay
 * distinct. The wifi, ble and setting switchers are EmptySwitcher instances. jalneNix is backed by
 * JalneNixSwitcher over the injected controller, and dp by DpConnectivity over casthal. The timers
 * are the pad's ScreenOffTimer and ShutdownTimer, which PadStatesManager resets and stops.
 */
package com.mitara.boston.pad.switchers

import android.content.Context
import com.mitara.boston.base.casthal.CastHalWrapper
import com.mitara.boston.base.switchers.BleProximityProvides
import com.mitara.boston.base.switchers.BleSwitcherProvides
import com.mitara.boston.base.switchers.ChannelEventSource
import com.mitara.boston.base.switchers.DoubleState
import com.mitara.boston.base.switchers.DpConnectivity
import com.mitara.boston.base.switchers.DpConnectivityStateSourceProvides
import com.mitara.boston.base.switchers.JalneNixSwitcherProvides
import com.mitara.boston.base.switchers.EmptySwitcher
import com.mitara.boston.base.switchers.EnableJalneNixOnDefaultSettingProvides
import com.mitara.boston.base.switchers.EventSource
import com.mitara.boston.base.switchers.MixedModeSettingProvides
import com.mitara.boston.base.switchers.PowerKeyEventSourceProvides
import com.mitara.boston.base.switchers.ScreenOffTimerProvides
import com.mitara.boston.base.switchers.ShutdownTimerProvides
import com.mitara.boston.base.switchers.SimpleEvent
import com.mitara.boston.base.switchers.Switcher
import com.mitara.boston.base.switchers.Timer
import com.mitara.boston.base.switchers.TurnOnBackLightSettingProvides
import com.mitara.boston.base.switchers.WifiSwitcherProvides
import com.mitara.boston.base.switchers.WriteableChannelEventSource
import com.mitara.boston.pad.cast.JalneNixController
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Singleton

@Module
object SwitcherModule {

    @WifiSwitcherProvides
    @Provides
    @Singleton
    fun provideDoubleStateWifiSwitcher(
        @ApplicationContext context: Context
    ): Switcher<DoubleState> = EmptySwitcher("wifi switcher").apply {
        // init() runs inside apply, so the instance is set up once before Hilt caches it as a
        // singleton.
        init()
    }

    @BleSwitcherProvides
    @Provides
    @Singleton
    fun provideBleSwitcher(): Switcher<DoubleState> = EmptySwitcher("ble switcher").apply {
        init()
    }

    @JalneNixSwitcherProvides
    @Provides
    @Singleton
    fun provideJalneNixSwitcher(
        controller: JalneNixController
    ): Switcher<DoubleState> = JalneNixSwitcher(controller)

    @PowerKeyEventSourceProvides
    @Provides
    @Singleton
    fun providePowerKeyChannelEventSource(): ChannelEventSource<SimpleEvent> {
        return ChannelEventSource("powerkey")
    }

    @PowerKeyEventSourceProvides
    @Provides
    @Singleton
    fun providePowerKeyEventSource(
        @PowerKeyEventSourceProvides source: ChannelEventSource<SimpleEvent>
    ): EventSource<SimpleEvent> {
        // Returns the qualified ChannelEventSource unchanged, so injecting
        // EventSource<SimpleEvent> or ChannelEventSource<SimpleEvent> under this qualifier yields
        // the same object.
        return source
    }

    @MixedModeSettingProvides
    @Provides
    @Singleton
    fun provideMixedModeSetting(): Switcher<DoubleState> = EmptySwitcher("setting(mixed mode)").apply {
        init()
    }

    @EnableJalneNixOnDefaultSettingProvides
    @Provides
    @Singleton
    fun provideEnableJalneNixOnDefaultSetting(): Switcher<DoubleState> = EmptySwitcher("setting(enable easy cast)").apply {
        init()
    }

    @TurnOnBackLightSettingProvides
    @Provides
    @Singleton
    fun provideTurnOnBackLightSetting(): Switcher<DoubleState> = EmptySwitcher("setting(turn on backlight)").apply {
        init()
    }

    @ScreenOffTimerProvides
    @Provides
    @Singleton
    fun provideTimeoutTimer(): Timer {
        // Callers see only Timer; the reset delay comes from the concrete class.
        return ScreenOffTimer()
    }

    @ShutdownTimerProvides
    @Provides
    @Singleton
    fun providesShutdownTimer(): Timer {
        return ShutdownTimer()
    }

    @BleProximityProvides
    @Provides
    @Singleton
    fun provideBleProximity(): WriteableChannelEventSource<SimpleEvent> {
        // The writable source is exposed directly, so any holder can both emit and collect on it.
        return WriteableChannelEventSource("bleProximity")
    }

    @DpConnectivityStateSourceProvides
    @Provides
    @Singleton
    fun provideDpConnectivity(
        @ApplicationContext context: Context,
        casthal: CastHalWrapper
    ): Switcher<DoubleState> = DpConnectivity(context, casthal).apply {
        // DpConnectivity is initialised before Hilt hands it out.
        init()
    }
}
