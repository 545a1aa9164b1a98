/*
 * Dagger factory for the touch-or-keyboard ChannelEventSource of SimpleEvent, which
 * BaseSwitcherModule's provideTouchOrKeyboardChannelEventSource builds without any inputs.
 */
package com.mitara.boston.base.switchers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BaseSwitcherModule_ProvideTouchOrKeyboardChannelEventSourceFactory implements Factory<ChannelEventSource<SimpleEvent>> {

  @Override
  public ChannelEventSource<SimpleEvent> get() {
    return provideTouchOrKeyboardChannelEventSource();
  }

  public static BaseSwitcherModule_ProvideTouchOrKeyboardChannelEventSourceFactory create() {
    // The factory needs no providers and holds no state, so create always hands out the one shared
    // instance.
    return InstanceHolder.INSTANCE;
  }

  public static ChannelEventSource<SimpleEvent> provideTouchOrKeyboardChannelEventSource() {
    return Preconditions.checkNotNull(BaseSwitcherModule.INSTANCE.provideTouchOrKeyboardChannelEventSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The JVM builds INSTANCE when this holder class is first used, which is on the first call to
   * create.
   */
  private static final class InstanceHolder {
    private static final BaseSwitcherModule_ProvideTouchOrKeyboardChannelEventSourceFactory INSTANCE = new BaseSwitcherModule_ProvideTouchOrKeyboardChannelEventSourceFactory();
  }
}
