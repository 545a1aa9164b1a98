/*
 * Dagger factory that hands the injected ChannelEventSource of SimpleEvent to BaseSwitcherModule's
 * provideTouchOrKeyboardEventSource and returns the EventSource that method gives.
 */
package com.mitara.boston.base.switchers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class BaseSwitcherModule_ProvideTouchOrKeyboardEventSourceFactory implements Factory<EventSource<SimpleEvent>> {
  private final Provider<ChannelEventSource<SimpleEvent>> eventSourceProvider;

  public BaseSwitcherModule_ProvideTouchOrKeyboardEventSourceFactory(Provider<ChannelEventSource<SimpleEvent>> eventSourceProvider) {
    this.eventSourceProvider = eventSourceProvider;
  }

  @Override
  public EventSource<SimpleEvent> get() {
    // The channel is taken from eventSourceProvider on each get; whether it is the same channel
    // other consumers get depends on that binding's scope.
    return provideTouchOrKeyboardEventSource(eventSourceProvider.get());
  }

  public static BaseSwitcherModule_ProvideTouchOrKeyboardEventSourceFactory create(Provider<ChannelEventSource<SimpleEvent>> eventSourceProvider) {
    return new BaseSwitcherModule_ProvideTouchOrKeyboardEventSourceFactory(eventSourceProvider);
  }

  public static EventSource<SimpleEvent> provideTouchOrKeyboardEventSource(ChannelEventSource<SimpleEvent> eventSource) {
    // A null result throws a NullPointerException with this message.
    return Preconditions.checkNotNull(BaseSwitcherModule.INSTANCE.provideTouchOrKeyboardEventSource(eventSource), "Cannot return null from a non-@Nullable @Provides method");
  }
}
