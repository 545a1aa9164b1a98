/*
 * Hands out the android.os.UpdateEngine returned by
 * UpdateEngineModule.INSTANCE.providerUpdateEngine(), throwing a NullPointerException if the
 * module returns null.
 */
package com.mitara.boston.pad.ota.service;

import android.os.UpdateEngine;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UpdateEngineModule_ProviderUpdateEngineFactory implements Factory<UpdateEngine> {
  @Override
  public UpdateEngine get() {
    return providerUpdateEngine();
  }

  public static UpdateEngineModule_ProviderUpdateEngineFactory create() {
    // One shared factory object for all callers, created when the holder class is first used.
    return InstanceHolder.INSTANCE;
  }

  /**
   * get() calls this, so every path goes through the null check.
   */
  public static UpdateEngine providerUpdateEngine() {
    return Preconditions.checkNotNull(UpdateEngineModule.INSTANCE.providerUpdateEngine(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final UpdateEngineModule_ProviderUpdateEngineFactory INSTANCE = new UpdateEngineModule_ProviderUpdateEngineFactory();
  }
}
