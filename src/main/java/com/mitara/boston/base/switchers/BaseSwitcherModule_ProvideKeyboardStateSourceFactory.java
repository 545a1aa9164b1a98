/*
 * Dagger factory for the keyboard state source, which BaseSwitcherModule's
 * provideKeyboardStateSource builds from the CastHalWrapper. It has the same type as the charging
 * source, so the two are told apart by their bindings in the component.
 */
package com.mitara.boston.base.switchers;

import com.mitara.boston.base.casthal.CastHalWrapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BaseSwitcherModule_ProvideKeyboardStateSourceFactory implements Factory<BaseReadonlyStateSource<DoubleState>> {
  private final Provider<CastHalWrapper> castHalWrapperProvider;

  public BaseSwitcherModule_ProvideKeyboardStateSourceFactory(Provider<CastHalWrapper> castHalWrapperProvider) {
    this.castHalWrapperProvider = castHalWrapperProvider;
  }

  @Override
  public BaseReadonlyStateSource<DoubleState> get() {
    // The wrapper is fetched from its provider on each get.
    return provideKeyboardStateSource(castHalWrapperProvider.get());
  }

  public static BaseSwitcherModule_ProvideKeyboardStateSourceFactory create(Provider<CastHalWrapper> castHalWrapperProvider) {
    return new BaseSwitcherModule_ProvideKeyboardStateSourceFactory(castHalWrapperProvider);
  }

  public static BaseReadonlyStateSource<DoubleState> provideKeyboardStateSource(CastHalWrapper castHalWrapper) {
    // Fails with a NullPointerException if the module returns null.
    return Preconditions.checkNotNull(BaseSwitcherModule.INSTANCE.provideKeyboardStateSource(castHalWrapper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
