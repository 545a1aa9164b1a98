/*
 * Supplies the Looper returned by CastHalModule.INSTANCE.provideCastHalLooper(), rejecting a null
 * result with a NullPointerException instead of returning it.
 */
package com.mitara.boston.pad.casthal;

import android.os.Looper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CastHalModule_ProvideCastHalLooperFactory implements Factory<Looper> {
  @Override
  public Looper get() {
    return provideCastHalLooper();
  }

  public static CastHalModule_ProvideCastHalLooperFactory create() {
    // The holder class is loaded on first use, so every create() call returns that same stateless
    // factory object.
    return InstanceHolder.INSTANCE;
  }

  /**
   * get() delegates here, so every path goes through the null check.
   */
  public static Looper provideCastHalLooper() {
    return Preconditions.checkNotNull(CastHalModule.INSTANCE.provideCastHalLooper(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final CastHalModule_ProvideCastHalLooperFactory INSTANCE = new CastHalModule_ProvideCastHalLooperFactory();
  }
}
