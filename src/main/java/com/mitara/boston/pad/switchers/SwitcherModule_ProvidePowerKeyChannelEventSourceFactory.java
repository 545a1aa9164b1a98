/*
 * Supplies the power-key ChannelEventSource of SimpleEvent by asking SwitcherModule.INSTANCE on
 * each get(). The factory holds no state, so create() hands every caller one shared instance.
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.ChannelEventSource;
import com.mitara.boston.base.switchers.SimpleEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SwitcherModule_ProvidePowerKeyChannelEventSourceFactory implements Factory<ChannelEventSource<SimpleEvent>> {
  @Override
  public ChannelEventSource<SimpleEvent> get() {
    return providePowerKeyChannelEventSource();
  }

  public static SwitcherModule_ProvidePowerKeyChannelEventSourceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChannelEventSource<SimpleEvent> providePowerKeyChannelEventSource() {
    // checkNotNull throws a NullPointerException with this message if the module returns null, so
    // injection fails here rather than at first use.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.providePowerKeyChannelEventSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final SwitcherModule_ProvidePowerKeyChannelEventSourceFactory INSTANCE = new SwitcherModule_ProvidePowerKeyChannelEventSourceFactory();
  }
}
