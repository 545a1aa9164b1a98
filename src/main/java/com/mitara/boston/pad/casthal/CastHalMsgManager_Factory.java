package com.mitara.boston.pad.casthal;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CastHalMsgManager_Factory implements Factory<CastHalMsgManager> {
  private final Provider<ShutdownJalneNixCommand> jalnenixCommandProvider;

  public CastHalMsgManager_Factory(Provider<ShutdownJalneNixCommand> jalnenixCommandProvider) {
    this.jalnenixCommandProvider = jalnenixCommandProvider;
  }

  @Override
  public CastHalMsgManager get() {
    // The instance is built with a no-arg constructor first, so jalnenixCommand stays unset until
    // the next line; code in the constructor cannot rely on it.
    CastHalMsgManager instance = newInstance();
    CastHalMsgManager_MembersInjector.injectJalnenixCommand(instance, jalnenixCommandProvider.get());
    return instance;
  }

  public static CastHalMsgManager_Factory create(
      Provider<ShutdownJalneNixCommand> jalnenixCommandProvider) {
    return new CastHalMsgManager_Factory(jalnenixCommandProvider);
  }

  public static CastHalMsgManager newInstance() {
    return new CastHalMsgManager();
  }
}
