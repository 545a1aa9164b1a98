/*
 * Fills the mUpdateEngine field of an already constructed UpdateProgressService with an
 * UpdateEngine from the provider, so that field stays unset until injectMembers runs.
 */
package com.mitara.boston.pad.ota.service;

import android.os.UpdateEngine;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UpdateProgressService_MembersInjector implements MembersInjector<UpdateProgressService> {
  private final Provider<UpdateEngine> mUpdateEngineProvider;

  public UpdateProgressService_MembersInjector(Provider<UpdateEngine> mUpdateEngineProvider) {
    this.mUpdateEngineProvider = mUpdateEngineProvider;
  }

  public static MembersInjector<UpdateProgressService> create(
      Provider<UpdateEngine> mUpdateEngineProvider) {
    return new UpdateProgressService_MembersInjector(mUpdateEngineProvider);
  }

  @Override
  public void injectMembers(UpdateProgressService instance) {
    injectMUpdateEngine(instance, mUpdateEngineProvider.get());
  }

  public static void injectMUpdateEngine(UpdateProgressService instance, UpdateEngine mUpdateEngine) {
    // Writes the field directly, so mUpdateEngine must not be private.
    instance.mUpdateEngine = mUpdateEngine;
  }
}
