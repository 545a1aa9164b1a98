/*
 * Constructs a WifiHelper from a Context, a backLight switcher, a charger state source and a
 * turnOnBackLight switcher, each fetched fresh from its provider on every get(). It takes the same
 * backlight and charger inputs as BleHelper_Factory but none of the bleSwitcher, shutdownTimer, dp
 * switcher or JalneNixController. Each get() returns a new WifiHelper.
 */
package com.mitara.boston.pad.service;

import android.content.Context;

import com.mitara.boston.base.switchers.BaseReadonlyStateSource;
import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WifiHelper_Factory implements Factory<WifiHelper> {
  private final Provider<Context> contextProvider;

  private final Provider<Switcher<DoubleState>> backLightProvider;

  private final Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider;

  private final Provider<Switcher<DoubleState>> turnOnBackLightProvider;

  public WifiHelper_Factory(Provider<Context> contextProvider,
      Provider<Switcher<DoubleState>> backLightProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider,
      Provider<Switcher<DoubleState>> turnOnBackLightProvider) {
    this.contextProvider = contextProvider;
    this.backLightProvider = backLightProvider;
    this.chargerProvider = chargerProvider;
    this.turnOnBackLightProvider = turnOnBackLightProvider;
  }

  @Override
  public WifiHelper get() {
    // backLight and turnOnBackLight share the type Switcher<DoubleState>, so only their position
    // keeps them apart; swapping them compiles but wires the wrong switch.
    return newInstance(contextProvider.get(), backLightProvider.get(), chargerProvider.get(), turnOnBackLightProvider.get());
  }

  public static WifiHelper_Factory create(Provider<Context> contextProvider,
      Provider<Switcher<DoubleState>> backLightProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider,
      Provider<Switcher<DoubleState>> turnOnBackLightProvider) {
    return new WifiHelper_Factory(contextProvider, backLightProvider, chargerProvider, turnOnBackLightProvider);
  }

  public static WifiHelper newInstance(Context context, Switcher<DoubleState> backLight,
      BaseReadonlyStateSource<DoubleState> charger, Switcher<DoubleState> turnOnBackLight) {
    return new WifiHelper(context, backLight, charger, turnOnBackLight);
  }
}
