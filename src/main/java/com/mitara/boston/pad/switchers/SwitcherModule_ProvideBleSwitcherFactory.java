/*
 * Provides the ble switcher as a Switcher of DoubleState, taken from SwitcherModule.INSTANCE with
 * no inputs.
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SwitcherModule_ProvideBleSwitcherFactory implements Factory<Switcher<DoubleState>> {
  @Override
  public Switcher<DoubleState> get() {
    // Has no inputs, so get() needs no providers.
    return provideBleSwitcher();
  }

  public static SwitcherModule_ProvideBleSwitcherFactory create() {
    // Returns one factory object created lazily by the holder below.
    return InstanceHolder.INSTANCE;
  }

  public static Switcher<DoubleState> provideBleSwitcher() {
    // A null from the module becomes a NullPointerException here, before any manager field could
    // receive it.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideBleSwitcher(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SwitcherModule_ProvideBleSwitcherFactory INSTANCE = new SwitcherModule_ProvideBleSwitcherFactory();
  }
}
