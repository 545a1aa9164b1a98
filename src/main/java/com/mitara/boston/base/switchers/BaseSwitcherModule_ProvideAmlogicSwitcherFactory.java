/*
 * Dagger factory for the Switcher of DoubleStateExt: get takes the context and CastHalWrapper from
 * their providers and hands them to BaseSwitcherModule's provideAmlogicSwitcher.
 */
package com.mitara.boston.base.switchers;

import android.content.Context;
import com.mitara.boston.base.casthal.CastHalWrapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BaseSwitcherModule_ProvideAmlogicSwitcherFactory implements Factory<Switcher<DoubleStateExt>> {
  private final Provider<Context> contextProvider;
  private final Provider<CastHalWrapper> castHalWrapperProvider;

  public BaseSwitcherModule_ProvideAmlogicSwitcherFactory(Provider<Context> contextProvider, Provider<CastHalWrapper> castHalWrapperProvider) {
    this.contextProvider = contextProvider;
    this.castHalWrapperProvider = castHalWrapperProvider;
  }

  @Override
  public Switcher<DoubleStateExt> get() {
    // Nothing is cached here, so every get builds through the module again; whether one instance
    // is shared is left to the component.
    return provideAmlogicSwitcher(contextProvider.get(), castHalWrapperProvider.get());
  }

  public static BaseSwitcherModule_ProvideAmlogicSwitcherFactory create(Provider<Context> contextProvider, Provider<CastHalWrapper> castHalWrapperProvider) {
    return new BaseSwitcherModule_ProvideAmlogicSwitcherFactory(contextProvider, castHalWrapperProvider);
  }

  public static Switcher<DoubleStateExt> provideAmlogicSwitcher(Context context, CastHalWrapper castHalWrapper) {
    // A null from the module throws NullPointerException with this message, because the binding is
    // not declared @Nullable.
    return Preconditions.checkNotNull(BaseSwitcherModule.INSTANCE.provideAmlogicSwitcher(context, castHalWrapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
