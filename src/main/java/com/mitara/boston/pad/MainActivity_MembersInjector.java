/*
 * Fills the MainActivity's fields with a JalneNixController, two qualified channel event sources,
 * the screen-off timer and a BleHelper. injectMembers resolves all five providers immediately, in
 * that order. It assigns the results through public static helpers, which can also set one field
 * alone.
 */
package com.mitara.boston.pad;

import com.mitara.boston.base.switchers.ChannelEventSource;
import com.mitara.boston.base.switchers.PowerKeyEventSourceProvides;
import com.mitara.boston.base.switchers.ScreenOffTimerProvides;
import com.mitara.boston.base.switchers.SimpleEvent;
import com.mitara.boston.base.switchers.Timer;
import com.mitara.boston.base.switchers.TouchOrKeyboardEventSourceProvides;
import com.mitara.boston.pad.cast.JalneNixController;
import com.mitara.boston.pad.service.BleHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<JalneNixController> jalneNixControllerProvider;

  /**
   * touchOrKeyboard and powerkey share ChannelEventSource<SimpleEvent>, so the constructor and
   * create argument order, together with the qualifiers on the inject methods, are all that keeps
   * them apart.
   */
  private final Provider<ChannelEventSource<SimpleEvent>> touchOrKeyboardProvider;

  private final Provider<Timer> screenOffTimerProvider;

  private final Provider<ChannelEventSource<SimpleEvent>> powerkeyProvider;

  private final Provider<BleHelper> bleHelperProvider;

  public MainActivity_MembersInjector(Provider<JalneNixController> jalneNixControllerProvider,
      Provider<ChannelEventSource<SimpleEvent>> touchOrKeyboardProvider,
      Provider<Timer> screenOffTimerProvider,
      Provider<ChannelEventSource<SimpleEvent>> powerkeyProvider,
      Provider<BleHelper> bleHelperProvider) {
    this.jalneNixControllerProvider = jalneNixControllerProvider;
    this.touchOrKeyboardProvider = touchOrKeyboardProvider;
    this.screenOffTimerProvider = screenOffTimerProvider;
    this.powerkeyProvider = powerkeyProvider;
    this.bleHelperProvider = bleHelperProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<JalneNixController> jalneNixControllerProvider,
      Provider<ChannelEventSource<SimpleEvent>> touchOrKeyboardProvider,
      Provider<Timer> screenOffTimerProvider,
      Provider<ChannelEventSource<SimpleEvent>> powerkeyProvider,
      Provider<BleHelper> bleHelperProvider) {
    return new MainActivity_MembersInjector(jalneNixControllerProvider, touchOrKeyboardProvider, screenOffTimerProvider, powerkeyProvider, bleHelperProvider);
  }

  /**
   * All five get() calls happen here, at injection time, unlike the application injector, which
   * stores providers. A get() that throws leaves the later fields unset.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectJalneNixController(instance, jalneNixControllerProvider.get());
    injectTouchOrKeyboard(instance, touchOrKeyboardProvider.get());
    injectScreenOffTimer(instance, screenOffTimerProvider.get());
    injectPowerkey(instance, powerkeyProvider.get());
    injectBleHelper(instance, bleHelperProvider.get());
  }

  /**
   * Has no qualifier, so it takes the unqualified JalneNixController binding.
   */
  public static void injectJalneNixController(MainActivity instance,
      JalneNixController jalneNixController) {
    instance.jalneNixController = jalneNixController;
  }

  /**
   * A binding key combines type and qualifier, so this ChannelEventSource key is separate from the
   * EventSource key under the same qualifier that StatesManager takes.
   */
  @TouchOrKeyboardEventSourceProvides
  public static void injectTouchOrKeyboard(MainActivity instance,
      ChannelEventSource<SimpleEvent> touchOrKeyboard) {
    instance.touchOrKeyboard = touchOrKeyboard;
  }

  /**
   * Same Timer type and qualifier as StatesManager's screenOffTimer field, so both request the
   * same binding key.
   */
  @ScreenOffTimerProvides
  public static void injectScreenOffTimer(MainActivity instance, Timer screenOffTimer) {
    instance.screenOffTimer = screenOffTimer;
  }

  @PowerKeyEventSourceProvides
  public static void injectPowerkey(MainActivity instance,
      ChannelEventSource<SimpleEvent> powerkey) {
    instance.powerkey = powerkey;
  }

  public static void injectBleHelper(MainActivity instance, BleHelper bleHelper) {
    instance.bleHelper = bleHelper;
  }
}
