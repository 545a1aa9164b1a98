/*
 * Dagger factory for the charging state source: get passes the context from its provider to
 * BaseSwitcherModule's provideChargingStateSource and returns a non-null BaseReadonlyStateSource
 * of DoubleState.
 */
package com.mitara.boston.base.switchers;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BaseSwitcherModule_ProvideChargingStateSourceFactory implements Factory<BaseReadonlyStateSource<DoubleState>> {
  private final Provider<Context> contextProvider;

  public BaseSwitcherModule_ProvideChargingStateSourceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BaseReadonlyStateSource<DoubleState> get() {
    // Runs on every request; whether one source is shared is up to the component.
    return provideChargingStateSource(contextProvider.get());
  }

  public static BaseSwitcherModule_ProvideChargingStateSourceFactory create(Provider<Context> contextProvider) {
    return new BaseSwitcherModule_ProvideChargingStateSourceFactory(contextProvider);
  }

  public static BaseReadonlyStateSource<DoubleState> provideChargingStateSource(Context context) {
    // A null from the module ends in a NullPointerException with this message.
    return Preconditions.checkNotNull(BaseSwitcherModule.INSTANCE.provideChargingStateSource(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
