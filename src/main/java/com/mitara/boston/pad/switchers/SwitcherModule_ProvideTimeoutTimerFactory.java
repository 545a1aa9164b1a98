/*
 * Provides the timeout Timer from SwitcherModule.INSTANCE through one shared stateless factory,
 * calling the module on each get().
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SwitcherModule_ProvideTimeoutTimerFactory implements Factory<Timer> {
  @Override
  public Timer get() {
    return provideTimeoutTimer();
  }

  public static SwitcherModule_ProvideTimeoutTimerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Timer provideTimeoutTimer() {
    // Throws NullPointerException carrying this message when the module returns null.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideTimeoutTimer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SwitcherModule_ProvideTimeoutTimerFactory INSTANCE = new SwitcherModule_ProvideTimeoutTimerFactory();
  }
}
