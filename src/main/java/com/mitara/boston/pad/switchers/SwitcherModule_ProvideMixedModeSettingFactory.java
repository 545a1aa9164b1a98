/*
 * Supplies the mixedMode setting switcher from SwitcherModule.INSTANCE with no inputs and turns a
 * null result into an exception.
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SwitcherModule_ProvideMixedModeSettingFactory implements Factory<Switcher<DoubleState>> {
  @Override
  public Switcher<DoubleState> get() {
    // Forwards to the static method so both paths share one null check.
    return provideMixedModeSetting();
  }

  public static SwitcherModule_ProvideMixedModeSettingFactory create() {
    // Every caller gets the same factory object.
    return InstanceHolder.INSTANCE;
  }

  public static Switcher<DoubleState> provideMixedModeSetting() {
    // A null from the module throws NullPointerException here.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideMixedModeSetting(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Class initialisation of this holder creates the shared factory lazily on first use.
   */
  private static final class InstanceHolder {
    private static final SwitcherModule_ProvideMixedModeSettingFactory INSTANCE = new SwitcherModule_ProvideMixedModeSettingFactory();
  }
}
