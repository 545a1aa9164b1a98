/*
 * Fills four fields of an existing ConnectionService: the CastHalWrapper, a BleHelper, a
 * WifiHelper and the JalneNix switcher. injectMembers takes one value from each provider and hands
 * it to a static setter that writes the field directly, so those fields cannot be private and stay
 * unset until injection runs.
 */
package com.mitara.boston.pad.service;

import com.mitara.boston.base.casthal.CastHalWrapper;
import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.JalneNixSwitcherProvides;
import com.mitara.boston.base.switchers.Switcher;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectionService_MembersInjector implements MembersInjector<ConnectionService> {
  private final Provider<CastHalWrapper> castHalProvider;

  private final Provider<BleHelper> bleHelperProvider;

  private final Provider<WifiHelper> wifiHelperProvider;

  private final Provider<Switcher<DoubleState>> jalnenixProvider;

  public ConnectionService_MembersInjector(Provider<CastHalWrapper> castHalProvider,
      Provider<BleHelper> bleHelperProvider, Provider<WifiHelper> wifiHelperProvider,
      Provider<Switcher<DoubleState>> jalnenixProvider) {
    this.castHalProvider = castHalProvider;
    this.bleHelperProvider = bleHelperProvider;
    this.wifiHelperProvider = wifiHelperProvider;
    this.jalnenixProvider = jalnenixProvider;
  }

  public static MembersInjector<ConnectionService> create(Provider<CastHalWrapper> castHalProvider,
      Provider<BleHelper> bleHelperProvider, Provider<WifiHelper> wifiHelperProvider,
      Provider<Switcher<DoubleState>> jalnenixProvider) {
    return new ConnectionService_MembersInjector(castHalProvider, bleHelperProvider, wifiHelperProvider, jalnenixProvider);
  }

  @Override
  public void injectMembers(ConnectionService instance) {
    // Order is cast HAL first, then BleHelper, WifiHelper and the switcher; when a provider builds
    // objects, as BleHelper_Factory does, each call here constructs a new helper.
    injectCastHal(instance, castHalProvider.get());
    injectBleHelper(instance, bleHelperProvider.get());
    injectWifiHelper(instance, wifiHelperProvider.get());
    injectJalnenix(instance, jalnenixProvider.get());
  }

  /**
   * Each setter is public and static, so one field can be set without touching the other three.
   */
  public static void injectCastHal(ConnectionService instance, CastHalWrapper castHal) {
    instance.castHal = castHal;
  }

  public static void injectBleHelper(ConnectionService instance, BleHelper bleHelper) {
    instance.bleHelper = bleHelper;
  }

  public static void injectWifiHelper(ConnectionService instance, WifiHelper wifiHelper) {
    instance.wifiHelper = wifiHelper;
  }

  /**
   * The qualifier separates this Switcher<DoubleState> from other bindings of the same type, so
   * jalnenix gets the JalneNix switch specifically.
   */
  @JalneNixSwitcherProvides
  public static void injectJalnenix(ConnectionService instance, Switcher<DoubleState> jalnenix) {
    instance.jalnenix = jalnenix;
  }
}
