/*
 * Contract for filling a MainFragment instance with its dependencies.
 */
package com.mitara.boston.pad.view;

public interface MainFragment_GeneratedInjector {
  void injectMainFragment(MainFragment mainFragment);
}
