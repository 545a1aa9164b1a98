/*
 * Dagger module that provides singleton switchers and state sources, each chosen by its qualifier
 * annotation. The keyboard state source is injected into the backlight switcher, so both share one
 * instance. CastHalWrapper is passed to the Amlogic switcher, the backlight switcher and the
 * keyboard source.
 */
package com.mitara.boston.base.switchers

import android.content.Context

import com.mitara.boston.base.casthal.CastHalWrapper

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
object BaseSwitcherModule {

    @AmlogicSwitcherProvides
    @Provides
    @Singleton
    fun provideAmlogicSwitcher(
        @ApplicationContext context: Context,
        castHalWrapper: CastHalWrapper
    ): Switcher<DoubleStateExt> =
        AmlogicSwitcher(context, castHalWrapper)

    @BackLightsSwitcherProvides
    @Provides
    @Singleton
    fun provideBackLightSwitcher(
        @ApplicationContext context: Context,
        castHalWrapper: CastHalWrapper,
        @KeyboardStateSourceProvides keyboardState: BaseReadonlyStateSource<DoubleState>
    ): Switcher<DoubleState> =
        BacklightSwitcher(context, castHalWrapper, keyboardState)

    @KeyboardStateSourceProvides
    @Provides
    @Singleton
    fun provideKeyboardStateSource(castHalWrapper: CastHalWrapper): BaseReadonlyStateSource<DoubleState> =
        KeyboardStateSource(castHalWrapper)

    @ChargerStateSourceProvides
    @Provides
    @Singleton
    fun provideChargingStateSource(
        @ApplicationContext context: Context,
    ): BaseReadonlyStateSource<DoubleState> = BostonChargerStates(context)

    @TouchOrKeyboardEventSourceProvides
    @Provides
    @Singleton
    fun provideTouchOrKeyboardChannelEventSource(): ChannelEventSource<SimpleEvent> =
        ChannelEventSource("touch/keyboard")

    /**
     * Exposes the same ChannelEventSource singleton under the EventSource type, so producers using
     * the channel type and readers using EventSource share one object.
     */
    @TouchOrKeyboardEventSourceProvides
    @Provides
    @Singleton
    fun provideTouchOrKeyboardEventSource(
        @TouchOrKeyboardEventSourceProvides
        eventSource: ChannelEventSource<SimpleEvent>
    ): EventSource<SimpleEvent> = eventSource
}
