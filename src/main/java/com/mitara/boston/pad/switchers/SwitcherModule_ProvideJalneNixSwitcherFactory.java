/*
 * Turns a JalneNixController into the jalneNix Switcher of DoubleState by passing it to
 * SwitcherModule. A null result becomes an exception instead of a value.
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;
import com.mitara.boston.pad.cast.JalneNixController;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Builds the easy-cast switcher around an JalneNixController fetched from its provider.
 */
public final class SwitcherModule_ProvideJalneNixSwitcherFactory implements Factory<Switcher<DoubleState>> {
  /**
   * The controller is requested on every get(). Whether successive switchers share a controller is
   * up to this provider's scope.
   */
  private final Provider<JalneNixController> controllerProvider;

  public SwitcherModule_ProvideJalneNixSwitcherFactory(
      Provider<JalneNixController> controllerProvider) {
    this.controllerProvider = controllerProvider;
  }

  @Override
  public Switcher<DoubleState> get() {
    // Fetches the controller first, so a throwing controller provider means the module method is
    // never reached.
    return provideJalneNixSwitcher(controllerProvider.get());
  }

  public static SwitcherModule_ProvideJalneNixSwitcherFactory create(
      Provider<JalneNixController> controllerProvider) {
    // This factory holds a provider, so create() builds a new one each time instead of sharing.
    return new SwitcherModule_ProvideJalneNixSwitcherFactory(controllerProvider);
  }

  public static Switcher<DoubleState> provideJalneNixSwitcher(JalneNixController controller) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideJalneNixSwitcher(controller), "Cannot return null from a non-@Nullable @Provides method");
  }
}
