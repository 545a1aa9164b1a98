/*
 * Sets the seventeen injected fields of a PadStatesManager that already exists, such as one made
 * by PadStatesManager_Factory.newInstance. It holds the same providers as that factory minus the
 * Context, which only construction needs. injectMembers pulls a value from each provider and hands
 * it to the matching static setter of StatesManager_MembersInjector, in the same order the factory
 * uses. Nothing is cached here, so injecting twice replaces each field with whatever the providers
 * return the second time.
 */
package com.mitara.boston.pad.switchers;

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

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Exposed only through the MembersInjector interface; create() returns that type.
 */
public final class PadStatesManager_MembersInjector implements MembersInjector<PadStatesManager> {
  /**
   * Provider fields mirror PadStatesManager_Factory one for one, without the Context provider.
   */
  private final Provider<Switcher<DoubleState>> bleProvider;

  private final Provider<Switcher<DoubleState>> wifiProvider;

  private final Provider<Switcher<DoubleState>> jalneNixProvider;

  /**
   * The one switcher provider typed on DoubleStateExt; the compiler stops it being swapped with
   * the DoubleState switchers.
   */
  private final Provider<Switcher<DoubleStateExt>> amlogicProvider;

  private final Provider<Switcher<DoubleState>> backLightsProvider;

  private final Provider<EventSource<SimpleEvent>> powerKeyProvider;

  private final Provider<EventSource<SimpleEvent>> touchOrKeyboardProvider;

  private final Provider<Switcher<DoubleState>> mixedModeProvider;

  private final Provider<Switcher<DoubleState>> jalneNixOnDefaultProvider;

  private final Provider<Switcher<DoubleState>> turnOnBackLightProvider;

  /**
   * The keyboardState and charger providers share a type, so a mix-up between them compiles.
   */
  private final Provider<BaseReadonlyStateSource<DoubleState>> keyboardStateProvider;

  private final Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider;

  private final Provider<Switcher<DoubleState>> dpProvider;

  private final Provider<Timer> screenOffTimerProvider;

  private final Provider<Timer> shutdownTimerProvider;

  private final Provider<CastHalWrapper> casthalProvider;

  private final Provider<WriteableChannelEventSource<SimpleEvent>> bleProximityProvider;

  /**
   * Stores providers only; no dependency is created until injectMembers is called.
   */
  public PadStatesManager_MembersInjector(Provider<Switcher<DoubleState>> bleProvider,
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

  /**
   * Each call builds a new injector. The argument order has to match the constructor, since
   * same-typed providers would be accepted in the wrong slots.
   */
  public static MembersInjector<PadStatesManager> create(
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
    return new PadStatesManager_MembersInjector(bleProvider, wifiProvider, jalneNixProvider, amlogicProvider, backLightsProvider, powerKeyProvider, touchOrKeyboardProvider, mixedModeProvider, jalneNixOnDefaultProvider, turnOnBackLightProvider, keyboardStateProvider, chargerProvider, dpProvider, screenOffTimerProvider, shutdownTimerProvider, casthalProvider, bleProximityProvider);
  }

  @Override
  public void injectMembers(PadStatesManager instance) {
    // Each setter used comes from StatesManager_MembersInjector; this class adds no setter of its
    // own. A provider that throws stops injection partway and leaves earlier fields set.
    StatesManager_MembersInjector.injectBle(instance, bleProvider.get());
    StatesManager_MembersInjector.injectWifi(instance, wifiProvider.get());
    StatesManager_MembersInjector.injectJalneNix(instance, jalneNixProvider.get());
    StatesManager_MembersInjector.injectAmlogic(instance, amlogicProvider.get());
    StatesManager_MembersInjector.injectBackLights(instance, backLightsProvider.get());
    StatesManager_MembersInjector.injectPowerKey(instance, powerKeyProvider.get());
    StatesManager_MembersInjector.injectTouchOrKeyboard(instance, touchOrKeyboardProvider.get());
    // A swapped argument in create() would surface only here, where these same-typed switchers
    // would land in each other's fields.
    StatesManager_MembersInjector.injectMixedMode(instance, mixedModeProvider.get());
    StatesManager_MembersInjector.injectJalneNixOnDefault(instance, jalneNixOnDefaultProvider.get());
    StatesManager_MembersInjector.injectTurnOnBackLight(instance, turnOnBackLightProvider.get());
    StatesManager_MembersInjector.injectKeyboardState(instance, keyboardStateProvider.get());
    StatesManager_MembersInjector.injectCharger(instance, chargerProvider.get());
    StatesManager_MembersInjector.injectDp(instance, dpProvider.get());
    // Both timers are of type Timer, so the screen-off and shutdown fields depend only on which
    // provider is read.
    StatesManager_MembersInjector.injectScreenOffTimer(instance, screenOffTimerProvider.get());
    StatesManager_MembersInjector.injectShutdownTimer(instance, shutdownTimerProvider.get());
    StatesManager_MembersInjector.injectCasthal(instance, casthalProvider.get());
    // Last field set; the instance is left in place and nothing is returned.
    StatesManager_MembersInjector.injectBleProximity(instance, bleProximityProvider.get());
  }
}
