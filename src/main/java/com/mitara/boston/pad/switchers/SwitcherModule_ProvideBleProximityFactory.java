/*
 * Supplies the bleProximity event source from the SwitcherModule singleton and turns a null result
 * into an exception.
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.SimpleEvent;
import com.mitara.boston.base.switchers.WriteableChannelEventSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SwitcherModule_ProvideBleProximityFactory implements Factory<WriteableChannelEventSource<SimpleEvent>> {
  @Override
  public WriteableChannelEventSource<SimpleEvent> get() {
    // Delegates to the static method, so get() and direct callers share one null check.
    return provideBleProximity();
  }

  public static SwitcherModule_ProvideBleProximityFactory create() {
    // Every caller gets the same factory object, which holds no fields.
    return InstanceHolder.INSTANCE;
  }

  public static WriteableChannelEventSource<SimpleEvent> provideBleProximity() {
    // Throws NullPointerException with this message if the module returns null. Whether calls
    // share one source depends on the module method.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.provideBleProximity(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Class initialisation of this holder creates the shared factory only when create() first
   * touches it.
   */
  private static final class InstanceHolder {
    private static final SwitcherModule_ProvideBleProximityFactory INSTANCE = new SwitcherModule_ProvideBleProximityFactory();
  }
}
