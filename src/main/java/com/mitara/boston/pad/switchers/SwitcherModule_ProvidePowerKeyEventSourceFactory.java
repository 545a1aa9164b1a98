/*
 * Builds the power-key EventSource from a ChannelEventSource. Each get() first pulls the channel
 * source from the injected Provider, then passes it to SwitcherModule.INSTANCE, whose result must
 * not be null.
 */
package com.mitara.boston.pad.switchers;

import com.mitara.boston.base.switchers.ChannelEventSource;
import com.mitara.boston.base.switchers.EventSource;
import com.mitara.boston.base.switchers.SimpleEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SwitcherModule_ProvidePowerKeyEventSourceFactory implements Factory<EventSource<SimpleEvent>> {
  /**
   * This Provider is queried on every get(), so how it is scoped decides whether the same channel
   * source is reused.
   */
  private final Provider<ChannelEventSource<SimpleEvent>> sourceProvider;

  public SwitcherModule_ProvidePowerKeyEventSourceFactory(
      Provider<ChannelEventSource<SimpleEvent>> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  @Override
  public EventSource<SimpleEvent> get() {
    return providePowerKeyEventSource(sourceProvider.get());
  }

  public static SwitcherModule_ProvidePowerKeyEventSourceFactory create(
      Provider<ChannelEventSource<SimpleEvent>> sourceProvider) {
    // Unlike the stateless factories, each create() call builds a new factory, because it carries
    // a Provider.
    return new SwitcherModule_ProvidePowerKeyEventSourceFactory(sourceProvider);
  }

  public static EventSource<SimpleEvent> providePowerKeyEventSource(
      ChannelEventSource<SimpleEvent> source) {
    // A null result from the module throws NullPointerException with this message.
    return Preconditions.checkNotNull(SwitcherModule.INSTANCE.providePowerKeyEventSource(source), "Cannot return null from a non-@Nullable @Provides method");
  }
}
