/*
 * Sets the jalnenixCommand field of a CastHalMsgManager to a ShutdownJalneNixCommand taken from
 * the provider. injectMembers fetches one command per call and forwards it to the static
 * injectJalnenixCommand, which CastHalMsgManager_Factory also calls directly after newInstance().
 */
package com.mitara.boston.pad.casthal;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills the jalnenixCommand field on an already-built CastHalMsgManager; the field must stay
 * non-private for this direct assignment.
 */
public final class CastHalMsgManager_MembersInjector implements MembersInjector<CastHalMsgManager> {
  private final Provider<ShutdownJalneNixCommand> jalnenixCommandProvider;

  public CastHalMsgManager_MembersInjector(
      Provider<ShutdownJalneNixCommand> jalnenixCommandProvider) {
    this.jalnenixCommandProvider = jalnenixCommandProvider;
  }

  public static MembersInjector<CastHalMsgManager> create(
      Provider<ShutdownJalneNixCommand> jalnenixCommandProvider) {
    return new CastHalMsgManager_MembersInjector(jalnenixCommandProvider);
  }

  @Override
  public void injectMembers(CastHalMsgManager instance) {
    // Calling injectMembers twice on one instance overwrites the field with whatever the provider
    // returns the second time.
    injectJalnenixCommand(instance, jalnenixCommandProvider.get());
  }

  public static void injectJalnenixCommand(CastHalMsgManager instance,
      ShutdownJalneNixCommand jalnenixCommand) {
    instance.jalnenixCommand = jalnenixCommand;
  }
}
