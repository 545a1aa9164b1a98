/*
 * Fills a CastFragment's jalneNixController field. injectMembers fetches a JalneNixController from
 * the Provider and passes it to the static setter, which assigns it directly.
 */
package com.mitara.boston.pad.view;

import com.mitara.boston.pad.cast.JalneNixController;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CastFragment_MembersInjector implements MembersInjector<CastFragment> {
  private final Provider<JalneNixController> jalneNixControllerProvider;

  public CastFragment_MembersInjector(
      Provider<JalneNixController> jalneNixControllerProvider) {
    this.jalneNixControllerProvider = jalneNixControllerProvider;
  }

  public static MembersInjector<CastFragment> create(
      Provider<JalneNixController> jalneNixControllerProvider) {
    return new CastFragment_MembersInjector(jalneNixControllerProvider);
  }

  @Override
  public void injectMembers(CastFragment instance) {
    // The Provider is called once for each injected fragment, so each fragment gets whatever the
    // Provider returns at that moment.
    injectJalneNixController(instance, jalneNixControllerProvider.get());
  }

  public static void injectJalneNixController(CastFragment instance,
      JalneNixController jalneNixController) {
    // This writes the field directly from another class, so the field in CastFragment must not be
    // private; there is no null check.
    instance.jalneNixController = jalneNixController;
  }
}
