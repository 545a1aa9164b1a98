/*
 * Provides the shutdown Timer from SwitcherModule.INSTANCE via one shared, fieldless factory,
 * calling the module on each get().
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.Timer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SwitcherModule_ProvidesShutdownTimerFactory implements Factory<Timer> {
  @Override
  public Timer get() {
    return providesShutdownTimer();
  }

  public static SwitcherModule_ProvidesShutdownTimerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Timer providesShutdownTimer() {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.providesShutdownTimer(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SwitcherModule_ProvidesShutdownTimerFactory INSTANCE = new SwitcherModule_ProvidesShutdownTimerFactory();
  }
}
