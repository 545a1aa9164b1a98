/*
 * Builds a fully wired PadStatesManager for Dagger. The constructor stores eighteen providers.
 * Each get() creates a new instance from the Context alone, then sets the seventeen other
 * dependencies through the static inject methods of StatesManager_MembersInjector. Every provider
 * is asked for a value on every get(). Whether two managers share a switcher, timer or event
 * source therefore depends on how each provider is scoped, since this factory keeps no instance of
 * its own.
 */
package com.mitara.boston.pad.switchers;

import android.content.Context;

import com.mitara.boston.base.casthal.CastHalWrapper;
import com.mitara.boston.base.switchers.BaseReadonlyStateSource;
import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.DoubleStateExt;
import com.mitara.boston.base.switchers.EventSource;
import com.mitara.boston.base.switchers.SimpleEvent;
import com.mitara.boston.base.switchers.StatesManager_MembersInjector;
import com.mitara.boston.base.switchers.Switcher;
import com.mitara.boston.base.switchers.Timer;
import com.mitara.boston.base.switchers.WriteableChannelEventSource;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds providers rather than values, so no dependency is created until get() runs.
 */
public final class PadStatesManager_Factory implements Factory<PadStatesManager> {
  /**
   * The only provider used for construction; all the others feed field injection after the object
   * exists.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Switcher<DoubleState>> bleProvider;

  private final Provider<Switcher<DoubleState>> wifiProvider;

  private final Provider<Switcher<DoubleState>> jalneNixProvider;

  /**
   * Typed on DoubleStateExt rather than DoubleState, so passing it in place of another switcher
   * provider fails to compile.
   */
  private final Provider<Switcher<DoubleStateExt>> amlogicProvider;

  private final Provider<Switcher<DoubleState>> backLightsProvider;

  /**
   * The power key and touchOrKeyboard providers share one type, so swapping them would compile and
   * inject silently into the wrong fields.
   */
  private final Provider<EventSource<SimpleEvent>> powerKeyProvider;

  private final Provider<EventSource<SimpleEvent>> touchOrKeyboardProvider;

  private final Provider<Switcher<DoubleState>> mixedModeProvider;

  private final Provider<Switcher<DoubleState>> jalneNixOnDefaultProvider;

  private final Provider<Switcher<DoubleState>> turnOnBackLightProvider;

  /**
   * The keyboardState and charger providers share BaseReadonlyStateSource of DoubleState, so only
   * argument order keeps them apart.
   */
  private final Provider<BaseReadonlyStateSource<DoubleState>> keyboardStateProvider;

  private final Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider;

  private final Provider<Switcher<DoubleState>> dpProvider;

  /**
   * Both timers share the Timer type, so the screen-off and shutdown timers are told apart only by
   * position.
   */
  private final Provider<Timer> screenOffTimerProvider;

  private final Provider<Timer> shutdownTimerProvider;

  private final Provider<CastHalWrapper> casthalProvider;

  /**
   * Typed as a writeable event source, unlike the two plain EventSource providers above.
   */
  private final Provider<WriteableChannelEventSource<SimpleEvent>> bleProximityProvider;

  /**
   * Only stores the providers and calls none of them. The parameter order must match create() and
   * the field list, because many parameters share a type and a swap would still compile.
   */
  public PadStatesManager_Factory(Provider<Context> contextProvider,
      Provider<Switcher<DoubleState>> bleProvider,
      Provider<Switcher<DoubleState>> wifiProvider,
      Provider<Switcher<DoubleState>> jalneNixProvider,
      Provider<Switcher<DoubleStateExt>> amlogicProvider,
      Provider<Switcher<DoubleState>> backLightsProvider,
      Provider<EventSource<SimpleEvent>> powerKeyProvider,
      Provider<EventSource<SimpleEvent>> touchOrKeyboardProvider,
      Provider<Switcher<DoubleState>> mixedModeProvider,
      Provider<Switcher<DoubleState>> jalneNixOnDefaultProvider,
      Provider<Switcher<DoubleState>> turnOnBackLightProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> keyboardStateProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider,
      Provider<Switcher<DoubleState>> dpProvider, Provider<Timer> screenOffTimerProvider,
      Provider<Timer> shutdownTimerProvider, Provider<CastHalWrapper> casthalProvider,
      Provider<WriteableChannelEventSource<SimpleEvent>> bleProximityProvider) {
    this.contextProvider = contextProvider;
    this.bleProvider = bleProvider;
    this.wifiProvider = wifiProvider;
    this.jalneNixProvider = jalneNixProvider;
    this.amlogicProvider = amlogicProvider;
    this.backLightsProvider = backLightsProvider;
    this.powerKeyProvider = powerKeyProvider;
    this.touchOrKeyboardProvider = touchOrKeyboardProvider;
    this.mixedModeProvider = mixedModeProvider;
    this.jalneNixOnDefaultProvider = jalneNixOnDefaultProvider;
    this.turnOnBackLightProvider = turnOnBackLightProvider;
    this.keyboardStateProvider = keyboardStateProvider;
    this.chargerProvider = chargerProvider;
    this.dpProvider = dpProvider;
    this.screenOffTimerProvider = screenOffTimerProvider;
    this.shutdownTimerProvider = shutdownTimerProvider;
    this.casthalProvider = casthalProvider;
    this.bleProximityProvider = bleProximityProvider;
  }

  @Override
  public PadStatesManager get() {
    // Construction uses only the Context and every field is set afterwards, so the
    // PadStatesManager constructor cannot rely on any injected dependency.
    PadStatesManager instance = newInstance(contextProvider.get());
    // Each call reads its provider at this moment. A provider that throws aborts get(), and the
    // partly wired instance is never returned.
    StatesManager_MembersInjector.injectBle(instance, bleProvider.get());
    StatesManager_MembersInjector.injectWifi(instance, wifiProvider.get());
    StatesManager_MembersInjector.injectJalneNix(instance, jalneNixProvider.get());
    StatesManager_MembersInjector.injectAmlogic(instance, amlogicProvider.get());
    StatesManager_MembersInjector.injectBackLights(instance, backLightsProvider.get());
    StatesManager_MembersInjector.injectPowerKey(instance, powerKeyProvider.get());
    StatesManager_MembersInjector.injectTouchOrKeyboard(instance, touchOrKeyboardProvider.get());
    // mixedMode, jalneNixOnDefault and turnOnBackLight share the Switcher of DoubleState type with
    // ble and wifi, so only the provider passed in decides which object lands in which field.
    StatesManager_MembersInjector.injectMixedMode(instance, mixedModeProvider.get());
    StatesManager_MembersInjector.injectJalneNixOnDefault(instance, jalneNixOnDefaultProvider.get());
    StatesManager_MembersInjector.injectTurnOnBackLight(instance, turnOnBackLightProvider.get());
    StatesManager_MembersInjector.injectKeyboardState(instance, keyboardStateProvider.get());
    StatesManager_MembersInjector.injectCharger(instance, chargerProvider.get());
    StatesManager_MembersInjector.injectDp(instance, dpProvider.get());
    StatesManager_MembersInjector.injectScreenOffTimer(instance, screenOffTimerProvider.get());
    StatesManager_MembersInjector.injectShutdownTimer(instance, shutdownTimerProvider.get());
    StatesManager_MembersInjector.injectCasthal(instance, casthalProvider.get());
    // Last dependency set; after this the instance has all seventeen injected fields plus the
    // Context it was built with.
    StatesManager_MembersInjector.injectBleProximity(instance, bleProximityProvider.get());
    return instance;
  }

  /**
   * Same as the constructor; each call makes a new factory around the given providers.
   */
  public static PadStatesManager_Factory create(Provider<Context> contextProvider,
      Provider<Switcher<DoubleState>> bleProvider,
      Provider<Switcher<DoubleState>> wifiProvider,
      Provider<Switcher<DoubleState>> jalneNixProvider,
      Provider<Switcher<DoubleStateExt>> amlogicProvider,
      Provider<Switcher<DoubleState>> backLightsProvider,
      Provider<EventSource<SimpleEvent>> powerKeyProvider,
      Provider<EventSource<SimpleEvent>> touchOrKeyboardProvider,
      Provider<Switcher<DoubleState>> mixedModeProvider,
      Provider<Switcher<DoubleState>> jalneNixOnDefaultProvider,
      Provider<Switcher<DoubleState>> turnOnBackLightProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> keyboardStateProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider,
      Provider<Switcher<DoubleState>> dpProvider, Provider<Timer> screenOffTimerProvider,
      Provider<Timer> shutdownTimerProvider, Provider<CastHalWrapper> casthalProvider,
      Provider<WriteableChannelEventSource<SimpleEvent>> bleProximityProvider) {
    return new PadStatesManager_Factory(contextProvider, bleProvider, wifiProvider, jalneNixProvider, amlogicProvider, backLightsProvider, powerKeyProvider, touchOrKeyboardProvider, mixedModeProvider, jalneNixOnDefaultProvider, turnOnBackLightProvider, keyboardStateProvider, chargerProvider, dpProvider, screenOffTimerProvider, shutdownTimerProvider, casthalProvider, bleProximityProvider);
  }

  /**
   * Yields a manager with none of its injected fields set. A caller using it directly must still
   * inject members, for example with PadStatesManager_MembersInjector.
   */
  public static PadStatesManager newInstance(Context context) {
    return new PadStatesManager(context);
  }
}
