/*
 * Injects five dependencies into a MainFragment. The constructor stores one Provider per field.
 * injectMembers then calls each Provider in turn and hands the result to a static setter that
 * writes the matching field. The setters can also be called alone to set a single field, and they
 * take whatever value is passed, null included. The setters for the BLE switcher and the charger
 * source carry the BleSwitcherProvides and ChargerStateSourceProvides annotations.
 */
package com.mitara.boston.pad.view;

import com.mitara.boston.base.casthal.CastHalWrapper;
import com.mitara.boston.base.switchers.BaseReadonlyStateSource;
import com.mitara.boston.base.switchers.BleSwitcherProvides;
import com.mitara.boston.base.switchers.ChargerStateSourceProvides;
import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.Switcher;
import com.mitara.boston.pad.cast.JalneNixController;
import com.mitara.boston.pad.service.WifiHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainFragment_MembersInjector implements MembersInjector<MainFragment> {
  private final Provider<CastHalWrapper> castHalProvider;

  private final Provider<JalneNixController> jalneNixControllerProvider;

  private final Provider<Switcher<DoubleState>> bleSwitcherProvider;

  private final Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider;

  private final Provider<WifiHelper> wifiHelperProvider;

  /**
   * Providers are only stored here; none is called until injectMembers runs.
   */
  public MainFragment_MembersInjector(Provider<CastHalWrapper> castHalProvider,
      Provider<JalneNixController> jalneNixControllerProvider,
      Provider<Switcher<DoubleState>> bleSwitcherProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider,
      Provider<WifiHelper> wifiHelperProvider) {
    this.castHalProvider = castHalProvider;
    this.jalneNixControllerProvider = jalneNixControllerProvider;
    this.bleSwitcherProvider = bleSwitcherProvider;
    this.chargerProvider = chargerProvider;
    this.wifiHelperProvider = wifiHelperProvider;
  }

  public static MembersInjector<MainFragment> create(Provider<CastHalWrapper> castHalProvider,
      Provider<JalneNixController> jalneNixControllerProvider,
      Provider<Switcher<DoubleState>> bleSwitcherProvider,
      Provider<BaseReadonlyStateSource<DoubleState>> chargerProvider,
      Provider<WifiHelper> wifiHelperProvider) {
    return new MainFragment_MembersInjector(castHalProvider, jalneNixControllerProvider, bleSwitcherProvider, chargerProvider, wifiHelperProvider);
  }

  @Override
  public void injectMembers(MainFragment instance) {
    // Fields are set in this fixed order, with one Provider call each. If a Provider throws, the
    // fields after it stay unset.
    injectCastHal(instance, castHalProvider.get());
    injectJalneNixController(instance, jalneNixControllerProvider.get());
    injectBleSwitcher(instance, bleSwitcherProvider.get());
    injectCharger(instance, chargerProvider.get());
    injectWifiHelper(instance, wifiHelperProvider.get());
  }

  /**
   * Each setter assigns the field directly, so MainFragment's fields must be visible from this
   * package.
   */
  public static void injectCastHal(MainFragment instance, CastHalWrapper castHal) {
    instance.castHal = castHal;
  }

  public static void injectJalneNixController(MainFragment instance,
      JalneNixController jalneNixController) {
    instance.jalneNixController = jalneNixController;
  }

  @BleSwitcherProvides
  public static void injectBleSwitcher(MainFragment instance, Switcher<DoubleState> bleSwitcher) {
    instance.bleSwitcher = bleSwitcher;
  }

  @ChargerStateSourceProvides
  public static void injectCharger(MainFragment instance,
      BaseReadonlyStateSource<DoubleState> charger) {
    instance.charger = charger;
  }

  public static void injectWifiHelper(MainFragment instance, WifiHelper wifiHelper) {
    instance.wifiHelper = wifiHelper;
  }
}
