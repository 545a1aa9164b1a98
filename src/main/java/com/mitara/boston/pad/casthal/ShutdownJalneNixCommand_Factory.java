/*
 * Creates a ShutdownJalneNixCommand in two steps: a no-argument constructor, then
 * ShutdownJalneNixCommand_MembersInjector writes a JalneNixController taken from the provider into
 * it. The command thus depends on the controller, which JalneNixController_Factory builds from a
 * Context.
 */
package com.mitara.boston.pad.casthal;

import com.mitara.boston.pad.cast.JalneNixController;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ShutdownJalneNixCommand_Factory implements Factory<ShutdownJalneNixCommand> {
  private final Provider<JalneNixController> jalneNixControllerProvider;

  public ShutdownJalneNixCommand_Factory(
      Provider<JalneNixController> jalneNixControllerProvider) {
    this.jalneNixControllerProvider = jalneNixControllerProvider;
  }

  @Override
  public ShutdownJalneNixCommand get() {
    // The controller is assigned after construction, so the ShutdownJalneNixCommand constructor
    // sees jalneNixController as unset.
    ShutdownJalneNixCommand instance = newInstance();
    // The controller provider is queried once per get(), so each new command receives whatever
    // that provider yields at that moment.
    ShutdownJalneNixCommand_MembersInjector.injectJalneNixController(instance, jalneNixControllerProvider.get());
    return instance;
  }

  public static ShutdownJalneNixCommand_Factory create(
      Provider<JalneNixController> jalneNixControllerProvider) {
    return new ShutdownJalneNixCommand_Factory(jalneNixControllerProvider);
  }

  public static ShutdownJalneNixCommand newInstance() {
    return new ShutdownJalneNixCommand();
  }
}
