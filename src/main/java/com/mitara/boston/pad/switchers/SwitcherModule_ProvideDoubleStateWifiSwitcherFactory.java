/*
 * Supplies the wifi switcher from a Context. Each get() reads the Context provider and passes the
 * result to SwitcherModule, whose return value must not be null.
 */
package com.mitara.boston.pad.switchers;

import android.content.Context;

import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SwitcherModule_ProvideDoubleStateWifiSwitcherFactory implements Factory<Switcher<DoubleState>> {
  /**
   * Held as a provider, so the Context is fetched only when a switcher is requested.
   */
  private final Provider<Context> contextProvider;

  public SwitcherModule_ProvideDoubleStateWifiSwitcherFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public Switcher<DoubleState> get() {
    // Reads the Context on each call and builds the switcher with no caching at this level.
    return provideDoubleStateWifiSwitcher(contextProvider.get());
  }

  public static SwitcherModule_ProvideDoubleStateWifiSwitcherFactory create(
      Provider<Context> contextProvider) {
    // This factory has state, so each call creates a new one rather than sharing a holder
    // instance.
    return new SwitcherModule_ProvideDoubleStateWifiSwitcherFactory(contextProvider);
  }

  public static Switcher<DoubleState> provideDoubleStateWifiSwitcher(Context context) {
    // A null from the module throws NullPointerException instead of reaching the caller.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideDoubleStateWifiSwitcher(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
