/*
 * Builds a BleHelper through its constructor from eight providers: a Context, four DoubleState
 * switchers, a shutdown Timer, a charger state source and a JalneNixController. Every get() draws
 * fresh values from all eight providers and returns a new BleHelper, so nothing is cached here.
 * The four switchers share one type and are told apart only by position; swapping two of those
 * arguments would still compile but wire the wrong switch.
 */
package com.mitara.boston.pad.service;

import android.content.Context;

import com.mitara.boston.base.switchers.BaseReadonlyStateSource;
import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;
import com.mitara.boston.base.switchers.Timer;
import com.mitara.boston.pad.cast.JalneNixController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BleHelper_Factory implements Factory<BleHelper> {
  private final Provider<Context> contextProvider;

  /**
   * One of four Switcher<DoubleState> providers; the field order here matches the parameter order
   * of the BleHelper constructor.
   */
  private final Provider<Switcher<DoubleState>> bleSwitcherProvider;

  private final Provider<Timer> shutdownTimerProvider;

  private final Provider<Switcher<DoubleState>> backLightProvider;

  private final Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider;

  private final Provider<Switcher<DoubleState>> turnOnBackLightProvider;

  private final Provider<Switcher<DoubleState>> dpProvider;

  private final Provider<JalneNixController> jalneNixControllerProvider;

  public BleHelper_Factory(Provider<Context> contextProvider,
      Provider<Switcher<DoubleState>> bleSwitcherProvider,
      Provider<Timer> shutdownTimerProvider, Provider<Switcher<DoubleState>> backLightProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider,
      Provider<Switcher<DoubleState>> turnOnBackLightProvider,
      Provider<Switcher<DoubleState>> dpProvider,
      Provider<JalneNixController> jalneNixControllerProvider) {
    this.contextProvider = contextProvider;
    this.bleSwitcherProvider = bleSwitcherProvider;
    this.shutdownTimerProvider = shutdownTimerProvider;
    this.backLightProvider = backLightProvider;
    this.chargerProvider = chargerProvider;
    this.turnOnBackLightProvider = turnOnBackLightProvider;
    this.dpProvider = dpProvider;
    this.jalneNixControllerProvider = jalneNixControllerProvider;
  }

  @Override
  public BleHelper get() {
    // Arguments are fetched left to right, so providers with side effects run in this order:
    // context, bleSwitcher, shutdownTimer, backLight, charger, turnOnBackLight, dp,
    // jalneNixController.
    return newInstance(contextProvider.get(), bleSwitcherProvider.get(), shutdownTimerProvider.get(), backLightProvider.get(), chargerProvider.get(), turnOnBackLightProvider.get(), dpProvider.get(), jalneNixControllerProvider.get());
  }

  public static BleHelper_Factory create(Provider<Context> contextProvider,
      Provider<Switcher<DoubleState>> bleSwitcherProvider,
      Provider<Timer> shutdownTimerProvider, Provider<Switcher<DoubleState>> backLightProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider,
      Provider<Switcher<DoubleState>> turnOnBackLightProvider,
      Provider<Switcher<DoubleState>> dpProvider,
      Provider<JalneNixController> jalneNixControllerProvider) {
    return new BleHelper_Factory(contextProvider, bleSwitcherProvider, shutdownTimerProvider, backLightProvider, chargerProvider, turnOnBackLightProvider, dpProvider, jalneNixControllerProvider);
  }

  /**
   * Static form for callers that already hold all eight values; the argument order must match the
   * BleHelper constructor exactly.
   */
  public static BleHelper newInstance(Context context, Switcher<DoubleState> bleSwitcher,
      Timer shutdownTimer, Switcher<DoubleState> backLight,
      BaseReadonlyStateSource<DoubleState> charger, Switcher<DoubleState> turnOnBackLight,
      Switcher<DoubleState> dp, JalneNixController jalneNixController) {
    return new BleHelper(context, bleSwitcher, shutdownTimer, backLight, charger, turnOnBackLight, dp, jalneNixController);
  }
}
