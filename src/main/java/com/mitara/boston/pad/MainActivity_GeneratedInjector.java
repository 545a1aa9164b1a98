/*
 * Declares the single entry point through which a MainActivity is injected.
 */
package com.mitara.boston.pad;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
