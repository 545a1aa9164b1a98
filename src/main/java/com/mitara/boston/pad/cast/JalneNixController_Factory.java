package com.mitara.boston.pad.cast;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds a new JalneNixController on each get(); the Context is fetched from the provider at call
 * time, not at factory construction.
 */
public final class JalneNixController_Factory implements Factory<JalneNixController> {
  private final Provider<Context> contextProvider;

  public JalneNixController_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public JalneNixController get() {
    return newInstance(contextProvider.get());
  }

  public static JalneNixController_Factory create(Provider<Context> contextProvider) {
    return new JalneNixController_Factory(contextProvider);
  }

  /**
   * Static entry point so callers holding a Context can construct without a Provider.
   */
  public static JalneNixController newInstance(Context context) {
    return new JalneNixController(context);
  }
}
