/*
 * Provides the back-light setting Switcher of DoubleState from SwitcherModule.INSTANCE. The
 * factory has no fields, so create() always returns the same instance.
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SwitcherModule_ProvideTurnOnBackLightSettingFactory implements Factory<Switcher<DoubleState>> {
  @Override
  public Switcher<DoubleState> get() {
    return provideTurnOnBackLightSetting();
  }

  public static SwitcherModule_ProvideTurnOnBackLightSettingFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Switcher<DoubleState> provideTurnOnBackLightSetting() {
    // A null from the module becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideTurnOnBackLightSetting(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The nested holder creates the shared instance only when create() first touches it, and JVM
   * class initialisation makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final SwitcherModule_ProvideTurnOnBackLightSettingFactory INSTANCE = new SwitcherModule_ProvideTurnOnBackLightSettingFactory();
  }
}
