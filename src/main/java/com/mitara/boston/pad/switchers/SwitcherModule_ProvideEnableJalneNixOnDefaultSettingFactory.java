/*
 * Supplies the jalneNixOnDefault setting switcher from SwitcherModule.INSTANCE with no inputs and
 * rejects a null result.
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SwitcherModule_ProvideEnableJalneNixOnDefaultSettingFactory implements Factory<Switcher<DoubleState>> {
  @Override
  public Switcher<DoubleState> get() {
    // All work is in the static method, which callers can also use without a factory object.
    return provideEnableJalneNixOnDefaultSetting();
  }

  public static SwitcherModule_ProvideEnableJalneNixOnDefaultSettingFactory create() {
    // Shared, field-free factory object.
    return InstanceHolder.INSTANCE;
  }

  public static Switcher<DoubleState> provideEnableJalneNixOnDefaultSetting() {
    // Throws NullPointerException if the module yields null.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideEnableJalneNixOnDefaultSetting(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The holder delays creating the shared factory until create() is first called.
   */
  private static final class InstanceHolder {
    private static final SwitcherModule_ProvideEnableJalneNixOnDefaultSettingFactory INSTANCE = new SwitcherModule_ProvideEnableJalneNixOnDefaultSettingFactory();
  }
}
