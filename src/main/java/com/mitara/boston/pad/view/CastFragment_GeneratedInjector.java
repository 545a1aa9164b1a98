/*
 * Contract for filling a CastFragment instance with its dependencies.
 */
package com.mitara.boston.pad.view;

public interface CastFragment_GeneratedInjector {
  void injectCastFragment(CastFragment castFragment);
}
