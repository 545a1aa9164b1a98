/*
 * Fills the dependency fields of a StatesManager from seventeen providers: switchers, readonly
 * state sources, event sources, two timers, the cast HAL wrapper and the BLE proximity channel.
 * The constructor, or create, captures the providers once. Each injectMembers call then asks every
 * provider for a value and writes it straight into the matching field, in declaration order from
 * ble to bleProximity. It writes through public static inject methods, which any caller can also
 * use to set a single field without the provider set.
 */
package com.mitara.boston.base.switchers;

import com.mitara.boston.base.casthal.CastHalWrapper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatesManager_MembersInjector implements MembersInjector<StatesManager> {
  /**
   * Providers are held rather than values, so every injectMembers call performs a new get(); what
   * each get() returns depends on the binding behind it.
   */
  private final Provider<Switcher<DoubleState>> bleProvider;

  private final Provider<Switcher<DoubleState>> wifiProvider;

  private final Provider<Switcher<DoubleState>> jalneNixProvider;

  /**
   * amlogic is the only switcher typed over DoubleStateExt; every other switcher field uses
   * DoubleState.
   */
  private final Provider<Switcher<DoubleStateExt>> amlogicProvider;

  private final Provider<Switcher<DoubleState>> backLightsProvider;

  private final Provider<EventSource<SimpleEvent>> powerKeyProvider;

  private final Provider<EventSource<SimpleEvent>> touchOrKeyboardProvider;

  private final Provider<Switcher<DoubleState>> mixedModeProvider;

  private final Provider<Switcher<DoubleState>> jalneNixOnDefaultProvider;

  private final Provider<Switcher<DoubleState>> turnOnBackLightProvider;

  private final Provider<BaseReadonlyStateSource<DoubleState>> keyboardStateProvider;

  private final Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider;

  private final Provider<Switcher<DoubleState>> dpProvider;

  private final Provider<Timer> screenOffTimerProvider;

  private final Provider<Timer> shutdownTimerProvider;

  private final Provider<CastHalWrapper> casthalProvider;

  /**
   * Unlike powerKey and touchOrKeyboard, which are plain EventSource<SimpleEvent>, this one is a
   * WriteableChannelEventSource, so its binding must supply that narrower type.
   */
  private final Provider<WriteableChannelEventSource<SimpleEvent>>
      bleProximityProvider;

  /**
   * Eight parameters share the type Provider<Switcher<DoubleState>>, so only their position
   * decides which field each one feeds; swapping two, for example ble and wifi, would still
   * compile and silently cross-wire the switchers.
   */
  public StatesManager_MembersInjector(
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
      Provider<Switcher<DoubleState>> dpProvider,
      Provider<Timer> screenOffTimerProvider,
      Provider<Timer> shutdownTimerProvider,
      Provider<CastHalWrapper> casthalProvider,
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
   * Forwards positionally to the constructor, so its parameter order must stay identical to the
   * constructor's or fields of the same type get swapped without any compile error.
   */
  public static MembersInjector<StatesManager> create(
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
      Provider<Switcher<DoubleState>> dpProvider,
      Provider<Timer> screenOffTimerProvider,
      Provider<Timer> shutdownTimerProvider,
      Provider<CastHalWrapper> casthalProvider,
      Provider<WriteableChannelEventSource<SimpleEvent>> bleProximityProvider) {
    return new StatesManager_MembersInjector(
         bleProvider,  wifiProvider,  jalneNixProvider,  amlogicProvider,  backLightsProvider,  powerKeyProvider,  touchOrKeyboardProvider,  mixedModeProvider,  jalneNixOnDefaultProvider,  turnOnBackLightProvider,  keyboardStateProvider,  chargerProvider,  dpProvider,  screenOffTimerProvider,  shutdownTimerProvider,  casthalProvider,  bleProximityProvider);
  }

  /**
   * Each provider's get() runs once per call, in field order, and its result is stored before the
   * next get(). If a get() throws, the earlier fields are already set and the later ones keep
   * their old values. A null instance fails inside injectBle, after bleProvider.get() has already
   * run.
   */
  @Override
  public void injectMembers(StatesManager instance) {
    injectBle(instance, bleProvider.get());
    injectWifi(instance, wifiProvider.get());
    injectJalneNix(instance, jalneNixProvider.get());
    injectAmlogic(instance, amlogicProvider.get());
    injectBackLights(instance, backLightsProvider.get());
    injectPowerKey(instance, powerKeyProvider.get());
    injectTouchOrKeyboard(instance, touchOrKeyboardProvider.get());
    injectMixedMode(instance, mixedModeProvider.get());
    injectJalneNixOnDefault(instance, jalneNixOnDefaultProvider.get());
    injectTurnOnBackLight(instance, turnOnBackLightProvider.get());
    injectKeyboardState(instance, keyboardStateProvider.get());
    injectCharger(instance, chargerProvider.get());
    injectDp(instance, dpProvider.get());
    injectScreenOffTimer(instance, screenOffTimerProvider.get());
    injectShutdownTimer(instance, shutdownTimerProvider.get());
    injectCasthal(instance, casthalProvider.get());
    injectBleProximity(instance, bleProximityProvider.get());
  }

  /**
   * The qualifier picks which of the eight Switcher<DoubleState> bindings fills this field. The
   * direct assignment requires ble to be non-private, which works because StatesManager is
   * referenced unimported and so lives in this same package.
   */
  @BleSwitcherProvides
  public static void injectBle(StatesManager instance, Switcher<DoubleState> ble) {
    instance.ble = ble;
  }

  @WifiSwitcherProvides
  public static void injectWifi(StatesManager instance, Switcher<DoubleState> wifi) {
    instance.wifi = wifi;
  }

  @JalneNixSwitcherProvides
  public static void injectJalneNix(StatesManager instance, Switcher<DoubleState> jalneNix) {
    instance.jalneNix = jalneNix;
  }

  @AmlogicSwitcherProvides
  public static void injectAmlogic(StatesManager instance, Switcher<DoubleStateExt> amlogic) {
    instance.amlogic = amlogic;
  }

  @BackLightsSwitcherProvides
  public static void injectBackLights(StatesManager instance, Switcher<DoubleState> backLights) {
    instance.backLights = backLights;
  }

  /**
   * powerKey and touchOrKeyboard share EventSource<SimpleEvent>; their two qualifiers are what
   * select different bindings.
   */
  @PowerKeyEventSourceProvides
  public static void injectPowerKey(StatesManager instance, EventSource<SimpleEvent> powerKey) {
    instance.powerKey = powerKey;
  }

  @TouchOrKeyboardEventSourceProvides
  public static void injectTouchOrKeyboard(StatesManager instance,
      EventSource<SimpleEvent> touchOrKeyboard) {
    instance.touchOrKeyboard = touchOrKeyboard;
  }

  @MixedModeSettingProvides
  public static void injectMixedMode(StatesManager instance, Switcher<DoubleState> mixedMode) {
    instance.mixedMode = mixedMode;
  }

  @EnableJalneNixOnDefaultSettingProvides
  public static void injectJalneNixOnDefault(StatesManager instance,
      Switcher<DoubleState> jalneNixOnDefault) {
    instance.jalneNixOnDefault = jalneNixOnDefault;
  }

  @TurnOnBackLightSettingProvides
  public static void injectTurnOnBackLight(StatesManager instance,
      Switcher<DoubleState> turnOnBackLight) {
    instance.turnOnBackLight = turnOnBackLight;
  }

  /**
   * keyboardState and charger are both BaseReadonlyStateSource<DoubleState> and are told apart
   * only by KeyboardStateSourceProvides versus ChargerStateSourceProvides.
   */
  @KeyboardStateSourceProvides
  public static void injectKeyboardState(StatesManager instance,
      BaseReadonlyStateSource<DoubleState> keyboardState) {
    instance.keyboardState = keyboardState;
  }

  @ChargerStateSourceProvides
  public static void injectCharger(StatesManager instance,
      BaseReadonlyStateSource<DoubleState> charger) {
    instance.charger = charger;
  }

  /**
   * Whatever is bound under DpConnectivityStateSourceProvides must yield a Switcher<DoubleState>,
   * because that is the parameter type this field accepts.
   */
  @DpConnectivityStateSourceProvides
  public static void injectDp(StatesManager instance, Switcher<DoubleState> dp) {
    instance.dp = dp;
  }

  /**
   * Both timers share the Timer type; ScreenOffTimerProvides and ShutdownTimerProvides are what
   * keep the screen-off and shutdown timers from receiving the same binding.
   */
  @ScreenOffTimerProvides
  public static void injectScreenOffTimer(StatesManager instance, Timer screenOffTimer) {
    instance.screenOffTimer = screenOffTimer;
  }

  @ShutdownTimerProvides
  public static void injectShutdownTimer(StatesManager instance, Timer shutdownTimer) {
    instance.shutdownTimer = shutdownTimer;
  }

  /**
   * No qualifier annotation, so casthal takes the unqualified CastHalWrapper binding.
   */
  public static void injectCasthal(StatesManager instance, CastHalWrapper casthal) {
    instance.casthal = casthal;
  }

  @BleProximityProvides
  public static void injectBleProximity(StatesManager instance,
      WriteableChannelEventSource<SimpleEvent> bleProximity) {
    instance.bleProximity = bleProximity;
  }
}
