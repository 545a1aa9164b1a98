/*
 * Dagger factory for the backlight Switcher of DoubleState. BaseSwitcherModule's
 * provideBackLightSwitcher builds it from the context, the CastHalWrapper and a keyboard state
 * source, all taken from three providers.
 */
package com.mitara.boston.base.switchers;

import android.content.Context;
import com.mitara.boston.base.casthal.CastHalWrapper;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BaseSwitcherModule_ProvideBackLightSwitcherFactory implements Factory<Switcher<DoubleState>> {
  private final Provider<Context> contextProvider;
  private final Provider<CastHalWrapper> castHalWrapperProvider;
  /**
   * Has the same type as other DoubleState sources such as the charging one, so which source
   * arrives here is settled by the component's binding for this provider.
   */
  private final Provider<BaseReadonlyStateSource<DoubleState>> keyboardStateProvider;

  public BaseSwitcherModule_ProvideBackLightSwitcherFactory(Provider<Context> contextProvider, Provider<CastHalWrapper> castHalWrapperProvider, Provider<BaseReadonlyStateSource<DoubleState>> keyboardStateProvider) {
    this.contextProvider = contextProvider;
    this.castHalWrapperProvider = castHalWrapperProvider;
    this.keyboardStateProvider = keyboardStateProvider;
  }

  @Override
  public Switcher<DoubleState> get() {
    // The providers are asked in parameter order on every get, and nothing is kept between calls.
    return provideBackLightSwitcher(contextProvider.get(), castHalWrapperProvider.get(), keyboardStateProvider.get());
  }

  public static BaseSwitcherModule_ProvideBackLightSwitcherFactory create(Provider<Context> contextProvider, Provider<CastHalWrapper> castHalWrapperProvider, Provider<BaseReadonlyStateSource<DoubleState>> keyboardStateProvider) {
    return new BaseSwitcherModule_ProvideBackLightSwitcherFactory(contextProvider, castHalWrapperProvider, keyboardStateProvider);
  }

  public static Switcher<DoubleState> provideBackLightSwitcher(Context context, CastHalWrapper castHalWrapper, BaseReadonlyStateSource<DoubleState> keyboardState) {
    // A null switcher from the module fails here with a NullPointerException instead of reaching
    // callers.
    return Preconditions.checkNotNull(BaseSwitcherModule.INSTANCE.provideBackLightSwitcher(context, castHalWrapper, keyboardState), "Cannot return null from a non-@Nullable @Provides method");
  }
}
