/*
 * Declares the single entry point through which a BostonApplication is injected.
 */
package com.mitara.boston.pad;

public interface BostonApplication_GeneratedInjector {
  void injectBostonApplication(BostonApplication bostonApplication);
}
