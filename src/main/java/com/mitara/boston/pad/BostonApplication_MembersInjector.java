/*
 * Wires a BostonApplication by handing it providers rather than objects. injectMembers stores each
 * Provider itself and never calls get(), so PadStatesManager, CastHalWrapper and CastHalMsgManager
 * are only resolved when the application asks a provider for its value.
 */
package com.mitara.boston.pad;

import com.mitara.boston.base.casthal.CastHalWrapper;
import com.mitara.boston.pad.casthal.CastHalMsgManager;
import com.mitara.boston.pad.switchers.PadStatesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BostonApplication_MembersInjector implements MembersInjector<BostonApplication> {
  private final Provider<PadStatesManager> statesManagerProvider;

  private final Provider<CastHalWrapper> casthalProvider;

  private final Provider<CastHalMsgManager> castHalMsgManagerProvider;

  public BostonApplication_MembersInjector(Provider<PadStatesManager> statesManagerProvider,
      Provider<CastHalWrapper> casthalProvider,
      Provider<CastHalMsgManager> castHalMsgManagerProvider) {
    this.statesManagerProvider = statesManagerProvider;
    this.casthalProvider = casthalProvider;
    this.castHalMsgManagerProvider = castHalMsgManagerProvider;
  }

  public static MembersInjector<BostonApplication> create(
      Provider<PadStatesManager> statesManagerProvider, Provider<CastHalWrapper> casthalProvider,
      Provider<CastHalMsgManager> castHalMsgManagerProvider) {
    return new BostonApplication_MembersInjector(statesManagerProvider, casthalProvider, castHalMsgManagerProvider);
  }

  /**
   * Because nothing is resolved here, these bindings cannot fail during injection; any error
   * appears later, at the application's own get() call.
   */
  @Override
  public void injectMembers(BostonApplication instance) {
    injectStatesManager(instance, statesManagerProvider);
    injectCasthal(instance, casthalProvider);
    injectCastHalMsgManager(instance, castHalMsgManagerProvider);
  }

  /**
   * The field receives the Provider, not a PadStatesManager, so the application can call get() at
   * a later point in its own startup.
   */
  public static void injectStatesManager(BostonApplication instance,
      Provider<PadStatesManager> statesManager) {
    instance.statesManager = statesManager;
  }

  public static void injectCasthal(BostonApplication instance,
      Provider<CastHalWrapper> casthal) {
    instance.casthal = casthal;
  }

  public static void injectCastHalMsgManager(BostonApplication instance,
      Provider<CastHalMsgManager> castHalMsgManager) {
    instance.castHalMsgManager = castHalMsgManager;
  }
}
