/*
 * Builds the dp switcher from a Context and a CastHalWrapper. Both are fetched from their
 * providers at get() time and passed to SwitcherModule. The CastHalWrapper type is also injected
 * into PadStatesManager as casthal. Whether both receive the same object depends on how that
 * provider is scoped.
 */
package com.mitara.boston.pad.switchers;

import android.content.Context;

import com.mitara.boston.base.casthal.CastHalWrapper;
import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SwitcherModule_ProvideDpConnectivityFactory implements Factory<Switcher<DoubleState>> {
  private final Provider<Context> contextProvider;

  /**
   * Same provider type the manager factory uses for its casthal field.
   */
  private final Provider<CastHalWrapper> casthalProvider;

  public SwitcherModule_ProvideDpConnectivityFactory(Provider<Context> contextProvider,
      Provider<CastHalWrapper> casthalProvider) {
    this.contextProvider = contextProvider;
    this.casthalProvider = casthalProvider;
  }

  @Override
  public Switcher<DoubleState> get() {
    // Java evaluates the arguments left to right, so the Context is fetched first. If either
    // provider throws, no switcher is built.
    return provideDpConnectivity(contextProvider.get(), casthalProvider.get());
  }

  public static SwitcherModule_ProvideDpConnectivityFactory create(Provider<Context> contextProvider,
      Provider<CastHalWrapper> casthalProvider) {
    // Stateful, so a new factory is made per call.
    return new SwitcherModule_ProvideDpConnectivityFactory(contextProvider, casthalProvider);
  }

  public static Switcher<DoubleState> provideDpConnectivity(Context context,
      CastHalWrapper casthal) {
    // Rejects a null result from the module with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideDpConnectivity(context, casthal), "Cannot return null from a non-@Nullable @Provides method");
  }
}
