/*
 * Builds a CastHalWrapper by taking a Context, a mixed-mode DoubleState switcher and a Looper from
 * three providers and passing them to CastHalModule.INSTANCE.provideCastHalWrapper. A null result
 * from the module is rejected with a NullPointerException rather than handed on.
 */
package com.mitara.boston.pad.casthal;

import android.content.Context;
import android.os.Looper;

import com.mitara.boston.base.casthal.CastHalWrapper;
import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CastHalModule_ProvideCastHalWrapperFactory implements Factory<CastHalWrapper> {
  private final Provider<Context> contextProvider;

  /**
   * Held as a provider, not a value, so each get() fetches the switcher that the binding yields at
   * that moment.
   */
  private final Provider<Switcher<DoubleState>> mixedModeProvider;

  private final Provider<Looper> looperProvider;

  public CastHalModule_ProvideCastHalWrapperFactory(Provider<Context> contextProvider,
      Provider<Switcher<DoubleState>> mixedModeProvider, Provider<Looper> looperProvider) {
    this.contextProvider = contextProvider;
    this.mixedModeProvider = mixedModeProvider;
    this.looperProvider = looperProvider;
  }

  @Override
  public CastHalWrapper get() {
    // Each get() asks all three providers again, in the order context, mixed mode, looper; this
    // factory keeps no cached wrapper of its own.
    return provideCastHalWrapper(contextProvider.get(), mixedModeProvider.get(), looperProvider.get());
  }

  public static CastHalModule_ProvideCastHalWrapperFactory create(
      Provider<Context> contextProvider, Provider<Switcher<DoubleState>> mixedModeProvider,
      Provider<Looper> looperProvider) {
    return new CastHalModule_ProvideCastHalWrapperFactory(contextProvider, mixedModeProvider, looperProvider);
  }

  /**
   * Static form for callers that already hold the three arguments; it applies the same null check
   * as get().
   */
  public static CastHalWrapper provideCastHalWrapper(Context context,
      Switcher<DoubleState> mixedMode, Looper looper) {
    return Preconditions.checkNotNull(CastHalModule.INSTANCE.provideCastHalWrapper(context, mixedMode, looper), "Cannot return null from a non-@Nullable @Provides method");
  }
}
