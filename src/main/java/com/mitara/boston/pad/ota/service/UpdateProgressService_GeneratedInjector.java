/*
 * Declares the hook through which an UpdateProgressService receives its injected fields.
 */
package com.mitara.boston.pad.ota.service;

public interface UpdateProgressService_GeneratedInjector {
  void injectUpdateProgressService(UpdateProgressService updateProgressService);
}
