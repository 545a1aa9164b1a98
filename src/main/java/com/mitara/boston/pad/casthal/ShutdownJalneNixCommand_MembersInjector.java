/*
 * Assigns a JalneNixController to an existing ShutdownJalneNixCommand. injectMembers fetches one
 * controller from the provider and forwards it to the static injectJalneNixController, the same
 * method ShutdownJalneNixCommand_Factory calls right after newInstance().
 */
package com.mitara.boston.pad.casthal;

import com.mitara.boston.pad.cast.JalneNixController;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Writes jalneNixController straight into the field, which therefore cannot be private.
 */
public final class ShutdownJalneNixCommand_MembersInjector implements MembersInjector<ShutdownJalneNixCommand> {
  private final Provider<JalneNixController> jalneNixControllerProvider;

  public ShutdownJalneNixCommand_MembersInjector(
      Provider<JalneNixController> jalneNixControllerProvider) {
    this.jalneNixControllerProvider = jalneNixControllerProvider;
  }

  public static MembersInjector<ShutdownJalneNixCommand> create(
      Provider<JalneNixController> jalneNixControllerProvider) {
    return new ShutdownJalneNixCommand_MembersInjector(jalneNixControllerProvider);
  }

  @Override
  public void injectMembers(ShutdownJalneNixCommand instance) {
    // No null check happens here; whatever the provider returns, including null, is stored in the
    // field as is.
    injectJalneNixController(instance, jalneNixControllerProvider.get());
  }

  public static void injectJalneNixController(ShutdownJalneNixCommand instance,
      JalneNixController jalneNixController) {
    instance.jalneNixController = jalneNixController;
  }
}
