/*
 * Builds and holds the application-wide dependency graph for Hilt. A Builder takes the
 * ApplicationContextModule, and each singleton binding is created lazily on first request and then
 * cached in its own volatile field, which starts out holding a MemoizedSentinel. The application
 * object receives Providers for the states manager, the cast HAL wrapper and the message manager,
 * so nothing in those chains is built until a Provider's get() runs. The nested activity-retained,
 * activity, fragment, view and service components are inner classes, so every injection they
 * perform reads the same cached singletons as this outer component. Most objects depend on the
 * cast HAL wrapper, the shared JalneNixController or the application Context. Each is assembled by
 * an accessor method below that first builds or fetches its own dependencies.
 */
package com.mitara.boston.pad;

import android.app.Activity;
import android.app.Service;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.mitara.boston.base.casthal.CastHalWrapper;
import com.mitara.boston.base.switchers.BaseReadonlyStateSource;
import com.mitara.boston.base.switchers.BaseSwitcherModule;
import com.mitara.boston.base.switchers.BaseSwitcherModule_ProvideAmlogicSwitcherFactory;
import com.mitara.boston.base.switchers.BaseSwitcherModule_ProvideBackLightSwitcherFactory;
import com.mitara.boston.base.switchers.BaseSwitcherModule_ProvideChargingStateSourceFactory;
import com.mitara.boston.base.switchers.BaseSwitcherModule_ProvideKeyboardStateSourceFactory;
import com.mitara.boston.base.switchers.BaseSwitcherModule_ProvideTouchOrKeyboardChannelEventSourceFactory;
import com.mitara.boston.base.switchers.BaseSwitcherModule_ProvideTouchOrKeyboardEventSourceFactory;
import com.mitara.boston.base.switchers.ChannelEventSource;
import com.mitara.boston.base.switchers.DoubleState;
import com.mitara.boston.base.switchers.DoubleStateExt;
import com.mitara.boston.base.switchers.EventSource;
import com.mitara.boston.base.switchers.SimpleEvent;
import com.mitara.boston.base.switchers.StatesManager_MembersInjector;
import com.mitara.boston.base.switchers.Switcher;
import com.mitara.boston.base.switchers.Timer;
import com.mitara.boston.base.switchers.WriteableChannelEventSource;
import com.mitara.boston.pad.cast.JalneNixController;
import com.mitara.boston.pad.casthal.CastHalModule;
import com.mitara.boston.pad.casthal.CastHalModule_ProvideCastHalLooperFactory;
import com.mitara.boston.pad.casthal.CastHalModule_ProvideCastHalWrapperFactory;
import com.mitara.boston.pad.casthal.CastHalMsgManager;
import com.mitara.boston.pad.casthal.CastHalMsgManager_Factory;
import com.mitara.boston.pad.casthal.CastHalMsgManager_MembersInjector;
import com.mitara.boston.pad.casthal.ShutdownJalneNixCommand;
import com.mitara.boston.pad.casthal.ShutdownJalneNixCommand_Factory;
import com.mitara.boston.pad.casthal.ShutdownJalneNixCommand_MembersInjector;
import com.mitara.boston.pad.ota.service.UpdateEngineModule_ProviderUpdateEngineFactory;
import com.mitara.boston.pad.ota.service.UpdateProgressService;
import com.mitara.boston.pad.ota.service.UpdateProgressService_MembersInjector;
import com.mitara.boston.pad.service.BleHelper;
import com.mitara.boston.pad.service.ConnectionService;
import com.mitara.boston.pad.service.ConnectionService_MembersInjector;
import com.mitara.boston.pad.service.WifiHelper;
import com.mitara.boston.pad.switchers.PadStatesManager;
import com.mitara.boston.pad.switchers.PadStatesManager_Factory;
import com.mitara.boston.pad.switchers.SwitcherModule;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideBleProximityFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideBleSwitcherFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideDoubleStateWifiSwitcherFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideDpConnectivityFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideJalneNixSwitcherFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideEnableJalneNixOnDefaultSettingFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideMixedModeSettingFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvidePowerKeyChannelEventSourceFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvidePowerKeyEventSourceFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideTimeoutTimerFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvideTurnOnBackLightSettingFactory;
import com.mitara.boston.pad.switchers.SwitcherModule_ProvidesShutdownTimerFactory;
import com.mitara.boston.pad.view.CastFragment;
import com.mitara.boston.pad.view.CastFragment_MembersInjector;
import com.mitara.boston.pad.view.MainFragment;
import com.mitara.boston.pad.view.MainFragment_MembersInjector;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Set;

import javax.inject.Provider;

/**
 * Implements the abstract singleton component. The only state passed in is the context module;
 * every other field is filled lazily by its accessor and then kept for the component's lifetime.
 */
public final class DaggerBostonApplication_HiltComponents_SingletonC extends BostonApplication_HiltComponents.SingletonC {
  /**
   * Source of the application Context. Accessors ask
   * ApplicationContextModule_ProvideContextFactory for the Context on each use instead of storing
   * it in a field.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Each volatile Object field like this holds its own fresh MemoizedSentinel until its accessor
   * stores the built object. That sentinel is also the lock used while building, so two different
   * bindings never block each other during creation.
   */
  private volatile Object bleSwitcherProvidesSwitcherOfDoubleState = new MemoizedSentinel();

  private volatile Object wifiSwitcherProvidesSwitcherOfDoubleState = new MemoizedSentinel();

  private volatile Object jalneNixController = new MemoizedSentinel();

  private volatile Object jalneNixSwitcherProvidesSwitcherOfDoubleState = new MemoizedSentinel();

  private volatile Object mixedModeSettingProvidesSwitcherOfDoubleState = new MemoizedSentinel();

  private volatile Object castHalManagerLooperProvidesLooper = new MemoizedSentinel();

  private volatile Object castHalWrapper = new MemoizedSentinel();

  private volatile Object amlogicSwitcherProvidesSwitcherOfDoubleStateExt = new MemoizedSentinel();

  private volatile Object keyboardStateSourceProvidesBaseReadonlyStateSourceOfDoubleState = new MemoizedSentinel();

  private volatile Object backLightsSwitcherProvidesSwitcherOfDoubleState = new MemoizedSentinel();

  private volatile Object powerKeyEventSourceProvidesChannelEventSourceOfSimpleEvent = new MemoizedSentinel();

  private volatile Object powerKeyEventSourceProvidesEventSourceOfSimpleEvent = new MemoizedSentinel();

  private volatile Object touchOrKeyboardEventSourceProvidesChannelEventSourceOfSimpleEvent = new MemoizedSentinel();

  private volatile Object touchOrKeyboardEventSourceProvidesEventSourceOfSimpleEvent = new MemoizedSentinel();

  private volatile Object enableJalneNixOnDefaultSettingProvidesSwitcherOfDoubleState = new MemoizedSentinel();

  private volatile Object turnOnBackLightSettingProvidesSwitcherOfDoubleState = new MemoizedSentinel();

  private volatile Object chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState = new MemoizedSentinel();

  private volatile Object dpConnectivityStateSourceProvidesSwitcherOfDoubleState = new MemoizedSentinel();

  private volatile Object screenOffTimerProvidesTimer = new MemoizedSentinel();

  private volatile Object shutdownTimerProvidesTimer = new MemoizedSentinel();

  private volatile Object bleProximityProvidesWriteableChannelEventSourceOfSimpleEvent = new MemoizedSentinel();

  private volatile Object castHalMsgManager = new MemoizedSentinel();

  private volatile Object bleHelper = new MemoizedSentinel();

  private volatile Object wifiHelper = new MemoizedSentinel();

  /**
   * These Provider fields start null and are set without a lock the first time the matching
   * ...Provider() method runs. The application receives these Providers instead of the objects
   * themselves.
   */
  private volatile Provider<PadStatesManager> padStatesManagerProvider;

  private volatile Provider<CastHalWrapper> provideCastHalWrapperProvider;

  private volatile Provider<CastHalMsgManager> castHalMsgManagerProvider;

  /**
   * Private so that instances come only from Builder.build(), which has already checked that the
   * module is non-null.
   */
  private DaggerBostonApplication_HiltComponents_SingletonC(
      ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;

  }

  /**
   * Starting point for creating the component; applicationContextModule(...) must be called on the
   * builder before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Hands the application object to the private injector, which sets Providers rather than built
   * instances.
   */
  @Override
  public void injectBostonApplication(BostonApplication bostonApplication) {
    injectBostonApplication2(bostonApplication);
  }

  /**
   * Returns a new builder on each call. Each service component it builds is an inner instance that
   * shares this component's singletons.
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder();
  }

  /**
   * Each retained component built through this builder gets its own lifecycle object, memoized per
   * retained component rather than per application.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder();
  }

  /**
   * Double-checked lazy creation. The unlocked read skips locking once the wrapper exists.
   * Otherwise the thread locks on the sentinel and reads the field again, because another thread
   * may have stored the wrapper in the meantime.
   */
  private CastHalWrapper castHalWrapper() {
    Object local = castHalWrapper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = castHalWrapper;
        if (local instanceof MemoizedSentinel) {
          // Arguments are evaluated left to right. On first use the Context is fetched, then the
          // mixed-mode switcher and the cast HAL looper are created and cached, and only then is
          // the wrapper built. The DoubleStateExt switcher, keyboard state source, backlight
          // switcher and DP connectivity switcher all call this accessor, so whichever runs first
          // triggers this chain.
          local = CastHalModule_ProvideCastHalWrapperFactory.provideCastHalWrapper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), mixedModeSettingProvidesSwitcherOfDoubleState(), castHalManagerLooperProvidesLooper());
          // DoubleCheck.reentrantCheck returns the new object. It throws IllegalStateException if
          // building it re-entered this accessor and a different instance was already stored. Java
          // monitors are reentrant, so the same thread can get back in while it holds the lock.
          castHalWrapper = DoubleCheck.reentrantCheck(castHalWrapper, local);
        }
      }
    }
    // Once stored, the field never goes back to the sentinel, so later calls return this same
    // wrapper.
    return (CastHalWrapper) local;
  }

  /**
   * Same memoizing pattern as above. The BLE switcher's factory takes no arguments, so creating it
   * does not trigger any other binding.
   */
  private Switcher<DoubleState> bleSwitcherProvidesSwitcherOfDoubleState() {
    Object local = bleSwitcherProvidesSwitcherOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = bleSwitcherProvidesSwitcherOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideBleSwitcherFactory.provideBleSwitcher();
          bleSwitcherProvidesSwitcherOfDoubleState = DoubleCheck.reentrantCheck(bleSwitcherProvidesSwitcherOfDoubleState, local);
        }
      }
    }
    return (Switcher<DoubleState>) local;
  }

  /**
   * The looper comes from the cast HAL module with no inputs. It is cached so the wrapper is built
   * with one shared looper.
   */
  private Looper castHalManagerLooperProvidesLooper() {
    Object local = castHalManagerLooperProvidesLooper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = castHalManagerLooperProvidesLooper;
        if (local instanceof MemoizedSentinel) {
          local = CastHalModule_ProvideCastHalLooperFactory.provideCastHalLooper();
          castHalManagerLooperProvidesLooper = DoubleCheck.reentrantCheck(castHalManagerLooperProvidesLooper, local);
        }
      }
    }
    return (Looper) local;
  }

  /**
   * No-argument setting switcher; in this component only the states manager receives it.
   */
  private Switcher<DoubleState> enableJalneNixOnDefaultSettingProvidesSwitcherOfDoubleState() {
    Object local = enableJalneNixOnDefaultSettingProvidesSwitcherOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = enableJalneNixOnDefaultSettingProvidesSwitcherOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideEnableJalneNixOnDefaultSettingFactory.provideEnableJalneNixOnDefaultSetting();
          enableJalneNixOnDefaultSettingProvidesSwitcherOfDoubleState = DoubleCheck.reentrantCheck(enableJalneNixOnDefaultSettingProvidesSwitcherOfDoubleState, local);
        }
      }
    }
    return (Switcher<DoubleState>) local;
  }

  /**
   * On first use this is created before the cast HAL wrapper, because the wrapper's factory takes
   * it as an argument. The states manager receives this same instance.
   */
  private Switcher<DoubleState> mixedModeSettingProvidesSwitcherOfDoubleState() {
    Object local = mixedModeSettingProvidesSwitcherOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = mixedModeSettingProvidesSwitcherOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideMixedModeSettingFactory.provideMixedModeSetting();
          mixedModeSettingProvidesSwitcherOfDoubleState = DoubleCheck.reentrantCheck(mixedModeSettingProvidesSwitcherOfDoubleState, local);
        }
      }
    }
    return (Switcher<DoubleState>) local;
  }

  /**
   * Building this switcher first creates the controller if no other accessor has done so yet, so
   * the controller always exists before the switcher.
   */
  private Switcher<DoubleState> jalneNixSwitcherProvidesSwitcherOfDoubleState() {
    Object local = jalneNixSwitcherProvidesSwitcherOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = jalneNixSwitcherProvidesSwitcherOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideJalneNixSwitcherFactory.provideJalneNixSwitcher(jalneNixController());
          jalneNixSwitcherProvidesSwitcherOfDoubleState = DoubleCheck.reentrantCheck(jalneNixSwitcherProvidesSwitcherOfDoubleState, local);
        }
      }
    }
    return (Switcher<DoubleState>) local;
  }

  /**
   * Built directly from its constructor with the application Context, not through a module
   * factory. Besides the UI classes and the switcher, BleHelper and every ShutdownJalneNixCommand
   * made here also get this one instance.
   */
  private JalneNixController jalneNixController() {
    Object local = jalneNixController;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = jalneNixController;
        if (local instanceof MemoizedSentinel) {
          local = new JalneNixController(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          jalneNixController = DoubleCheck.reentrantCheck(jalneNixController, local);
        }
      }
    }
    return (JalneNixController) local;
  }

  /**
   * The Wi-Fi switcher needs only the Context. In this component it goes only to the states
   * manager; WifiHelper is not given it.
   */
  private Switcher<DoubleState> wifiSwitcherProvidesSwitcherOfDoubleState() {
    Object local = wifiSwitcherProvidesSwitcherOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = wifiSwitcherProvidesSwitcherOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideDoubleStateWifiSwitcherFactory.provideDoubleStateWifiSwitcher(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          wifiSwitcherProvidesSwitcherOfDoubleState = DoubleCheck.reentrantCheck(wifiSwitcherProvidesSwitcherOfDoubleState, local);
        }
      }
    }
    return (Switcher<DoubleState>) local;
  }

  /**
   * One timer is shared by the states manager and MainActivity, so both work on the same instance.
   */
  private Timer screenOffTimerProvidesTimer() {
    Object local = screenOffTimerProvidesTimer;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = screenOffTimerProvidesTimer;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideTimeoutTimerFactory.provideTimeoutTimer();
          screenOffTimerProvidesTimer = DoubleCheck.reentrantCheck(screenOffTimerProvidesTimer, local);
        }
      }
    }
    return (Timer) local;
  }

  /**
   * Needs the cast HAL wrapper. Calling this first on a fresh component therefore also creates the
   * mixed-mode switcher, the looper and the wrapper before this DoubleStateExt switcher.
   */
  private Switcher<DoubleStateExt> amlogicSwitcherProvidesSwitcherOfDoubleStateExt() {
    Object local = amlogicSwitcherProvidesSwitcherOfDoubleStateExt;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = amlogicSwitcherProvidesSwitcherOfDoubleStateExt;
        if (local instanceof MemoizedSentinel) {
          local = BaseSwitcherModule_ProvideAmlogicSwitcherFactory.provideAmlogicSwitcher(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), castHalWrapper());
          amlogicSwitcherProvidesSwitcherOfDoubleStateExt = DoubleCheck.reentrantCheck(amlogicSwitcherProvidesSwitcherOfDoubleStateExt, local);
        }
      }
    }
    return (Switcher<DoubleStateExt>) local;
  }

  /**
   * Read-only keyboard state built from the cast HAL wrapper. The backlight switcher takes it as
   * an argument, so this source is built or fetched before the backlight switcher is made.
   */
  private BaseReadonlyStateSource<DoubleState> keyboardStateSourceProvidesBaseReadonlyStateSourceOfDoubleState(
      ) {
    Object local = keyboardStateSourceProvidesBaseReadonlyStateSourceOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = keyboardStateSourceProvidesBaseReadonlyStateSourceOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = BaseSwitcherModule_ProvideKeyboardStateSourceFactory.provideKeyboardStateSource(castHalWrapper());
          keyboardStateSourceProvidesBaseReadonlyStateSourceOfDoubleState = DoubleCheck.reentrantCheck(keyboardStateSourceProvidesBaseReadonlyStateSourceOfDoubleState, local);
        }
      }
    }
    return (BaseReadonlyStateSource<DoubleState>) local;
  }

  /**
   * Shutdown timer shared by the states manager and BleHelper.
   */
  private Timer shutdownTimerProvidesTimer() {
    Object local = shutdownTimerProvidesTimer;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = shutdownTimerProvidesTimer;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvidesShutdownTimerFactory.providesShutdownTimer();
          shutdownTimerProvidesTimer = DoubleCheck.reentrantCheck(shutdownTimerProvidesTimer, local);
        }
      }
    }
    return (Timer) local;
  }

  /**
   * Setting switcher used by the states manager, BleHelper and WifiHelper, all holding the same
   * instance.
   */
  private Switcher<DoubleState> turnOnBackLightSettingProvidesSwitcherOfDoubleState() {
    Object local = turnOnBackLightSettingProvidesSwitcherOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = turnOnBackLightSettingProvidesSwitcherOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideTurnOnBackLightSettingFactory.provideTurnOnBackLightSetting();
          turnOnBackLightSettingProvidesSwitcherOfDoubleState = DoubleCheck.reentrantCheck(turnOnBackLightSettingProvidesSwitcherOfDoubleState, local);
        }
      }
    }
    return (Switcher<DoubleState>) local;
  }

  /**
   * Evaluates the Context, then castHalWrapper(), then the keyboard state source. On a fresh
   * component this single call builds and caches five objects in order: the mixed-mode switcher,
   * the looper, the wrapper, the keyboard source and this switcher.
   */
  private Switcher<DoubleState> backLightsSwitcherProvidesSwitcherOfDoubleState() {
    Object local = backLightsSwitcherProvidesSwitcherOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = backLightsSwitcherProvidesSwitcherOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = BaseSwitcherModule_ProvideBackLightSwitcherFactory.provideBackLightSwitcher(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), castHalWrapper(), keyboardStateSourceProvidesBaseReadonlyStateSourceOfDoubleState());
          backLightsSwitcherProvidesSwitcherOfDoubleState = DoubleCheck.reentrantCheck(backLightsSwitcherProvidesSwitcherOfDoubleState, local);
        }
      }
    }
    return (Switcher<DoubleState>) local;
  }

  /**
   * Charging state needs only the Context. The states manager, MainFragment, BleHelper and
   * WifiHelper all share this one source.
   */
  private BaseReadonlyStateSource<DoubleState> chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState(
      ) {
    Object local = chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = BaseSwitcherModule_ProvideChargingStateSourceFactory.provideChargingStateSource(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule));
          chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState = DoubleCheck.reentrantCheck(chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState, local);
        }
      }
    }
    return (BaseReadonlyStateSource<DoubleState>) local;
  }

  /**
   * Underlying power-key channel. MainActivity receives this channel directly, while the states
   * manager receives the EventSource built on top of it.
   */
  private ChannelEventSource<SimpleEvent> powerKeyEventSourceProvidesChannelEventSourceOfSimpleEvent(
      ) {
    Object local = powerKeyEventSourceProvidesChannelEventSourceOfSimpleEvent;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = powerKeyEventSourceProvidesChannelEventSourceOfSimpleEvent;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvidePowerKeyChannelEventSourceFactory.providePowerKeyChannelEventSource();
          powerKeyEventSourceProvidesChannelEventSourceOfSimpleEvent = DoubleCheck.reentrantCheck(powerKeyEventSourceProvidesChannelEventSourceOfSimpleEvent, local);
        }
      }
    }
    return (ChannelEventSource<SimpleEvent>) local;
  }

  /**
   * Built from the cached channel above, so the channel is created first. Both the channel holder
   * and the EventSource holder refer to the same channel instance.
   */
  private EventSource<SimpleEvent> powerKeyEventSourceProvidesEventSourceOfSimpleEvent() {
    Object local = powerKeyEventSourceProvidesEventSourceOfSimpleEvent;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = powerKeyEventSourceProvidesEventSourceOfSimpleEvent;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvidePowerKeyEventSourceFactory.providePowerKeyEventSource(powerKeyEventSourceProvidesChannelEventSourceOfSimpleEvent());
          powerKeyEventSourceProvidesEventSourceOfSimpleEvent = DoubleCheck.reentrantCheck(powerKeyEventSourceProvidesEventSourceOfSimpleEvent, local);
        }
      }
    }
    return (EventSource<SimpleEvent>) local;
  }

  /**
   * Underlying touch-or-keyboard channel. MainActivity gets it directly, and the EventSource below
   * wraps this same instance.
   */
  private ChannelEventSource<SimpleEvent> touchOrKeyboardEventSourceProvidesChannelEventSourceOfSimpleEvent(
      ) {
    Object local = touchOrKeyboardEventSourceProvidesChannelEventSourceOfSimpleEvent;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = touchOrKeyboardEventSourceProvidesChannelEventSourceOfSimpleEvent;
        if (local instanceof MemoizedSentinel) {
          local = BaseSwitcherModule_ProvideTouchOrKeyboardChannelEventSourceFactory.provideTouchOrKeyboardChannelEventSource();
          touchOrKeyboardEventSourceProvidesChannelEventSourceOfSimpleEvent = DoubleCheck.reentrantCheck(touchOrKeyboardEventSourceProvidesChannelEventSourceOfSimpleEvent, local);
        }
      }
    }
    return (ChannelEventSource<SimpleEvent>) local;
  }

  /**
   * Creates the channel first if it is missing, then wraps it. The wrapper is cached, so the
   * states manager always sees one EventSource over one channel.
   */
  private EventSource<SimpleEvent> touchOrKeyboardEventSourceProvidesEventSourceOfSimpleEvent() {
    Object local = touchOrKeyboardEventSourceProvidesEventSourceOfSimpleEvent;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = touchOrKeyboardEventSourceProvidesEventSourceOfSimpleEvent;
        if (local instanceof MemoizedSentinel) {
          local = BaseSwitcherModule_ProvideTouchOrKeyboardEventSourceFactory.provideTouchOrKeyboardEventSource(touchOrKeyboardEventSourceProvidesChannelEventSourceOfSimpleEvent());
          touchOrKeyboardEventSourceProvidesEventSourceOfSimpleEvent = DoubleCheck.reentrantCheck(touchOrKeyboardEventSourceProvidesEventSourceOfSimpleEvent, local);
        }
      }
    }
    return (EventSource<SimpleEvent>) local;
  }

  /**
   * DP connectivity switcher. It needs the Context and the cast HAL wrapper, so on a fresh
   * component it pulls in the whole wrapper chain.
   */
  private Switcher<DoubleState> dpConnectivityStateSourceProvidesSwitcherOfDoubleState() {
    Object local = dpConnectivityStateSourceProvidesSwitcherOfDoubleState;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = dpConnectivityStateSourceProvidesSwitcherOfDoubleState;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideDpConnectivityFactory.provideDpConnectivity(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), castHalWrapper());
          dpConnectivityStateSourceProvidesSwitcherOfDoubleState = DoubleCheck.reentrantCheck(dpConnectivityStateSourceProvidesSwitcherOfDoubleState, local);
        }
      }
    }
    return (Switcher<DoubleState>) local;
  }

  /**
   * Writeable event source with no inputs; in this component only the states manager receives it.
   */
  private WriteableChannelEventSource<SimpleEvent> bleProximityProvidesWriteableChannelEventSourceOfSimpleEvent(
      ) {
    Object local = bleProximityProvidesWriteableChannelEventSourceOfSimpleEvent;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = bleProximityProvidesWriteableChannelEventSourceOfSimpleEvent;
        if (local instanceof MemoizedSentinel) {
          local = SwitcherModule_ProvideBleProximityFactory.provideBleProximity();
          bleProximityProvidesWriteableChannelEventSourceOfSimpleEvent = DoubleCheck.reentrantCheck(bleProximityProvidesWriteableChannelEventSourceOfSimpleEvent, local);
        }
      }
    }
    return (WriteableChannelEventSource<SimpleEvent>) local;
  }

  /**
   * Unscoped: each call creates a new PadStatesManager with the Context and then field-injects it.
   * All seventeen injected dependencies are cached singletons, so separate managers share them.
   */
  private PadStatesManager padStatesManager() {
    return injectPadStatesManager(PadStatesManager_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule)));
  }

  /**
   * Unscoped, so each call makes a new command. It is called only while the memoized message
   * manager is being created, so this component makes one command through that path.
   */
  private ShutdownJalneNixCommand shutdownJalneNixCommand() {
    return injectShutdownJalneNixCommand(ShutdownJalneNixCommand_Factory.newInstance());
  }

  /**
   * Memoized like the other accessors, but the object is made by its factory and then
   * field-injected inside the lock. The stored manager therefore already has its shutdown command
   * set by the time other threads can read it.
   */
  private CastHalMsgManager castHalMsgManager() {
    Object local = castHalMsgManager;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = castHalMsgManager;
        if (local instanceof MemoizedSentinel) {
          local = injectCastHalMsgManager(CastHalMsgManager_Factory.newInstance());
          castHalMsgManager = DoubleCheck.reentrantCheck(castHalMsgManager, local);
        }
      }
    }
    return (CastHalMsgManager) local;
  }

  /**
   * BleHelper takes eight constructor arguments. Evaluating them on a fresh component builds the
   * BLE switcher, shutdown timer, backlight chain (including the cast HAL wrapper), charger
   * source, backlight setting, DP switcher and controller, all before the helper itself.
   */
  private BleHelper bleHelper() {
    Object local = bleHelper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = bleHelper;
        if (local instanceof MemoizedSentinel) {
          local = new BleHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), bleSwitcherProvidesSwitcherOfDoubleState(), shutdownTimerProvidesTimer(), backLightsSwitcherProvidesSwitcherOfDoubleState(), chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState(), turnOnBackLightSettingProvidesSwitcherOfDoubleState(), dpConnectivityStateSourceProvidesSwitcherOfDoubleState(), jalneNixController());
          bleHelper = DoubleCheck.reentrantCheck(bleHelper, local);
        }
      }
    }
    return (BleHelper) local;
  }

  /**
   * WifiHelper and BleHelper hold the same backlight switcher, charger source and backlight
   * setting instances.
   */
  private WifiHelper wifiHelper() {
    Object local = wifiHelper;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = wifiHelper;
        if (local instanceof MemoizedSentinel) {
          local = new WifiHelper(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule), backLightsSwitcherProvidesSwitcherOfDoubleState(), chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState(), turnOnBackLightSettingProvidesSwitcherOfDoubleState());
          wifiHelper = DoubleCheck.reentrantCheck(wifiHelper, local);
        }
      }
    }
    return (WifiHelper) local;
  }

  /**
   * Field injection into the states manager. Each call reads a singleton or creates it first, so
   * on a fresh component this order sets creation order. For example, the controller is built at
   * the third call and the cast HAL wrapper chain at the fourth.
   */
  private PadStatesManager injectPadStatesManager(PadStatesManager instance) {
    StatesManager_MembersInjector.injectBle(instance, bleSwitcherProvidesSwitcherOfDoubleState());
    StatesManager_MembersInjector.injectWifi(instance, wifiSwitcherProvidesSwitcherOfDoubleState());
    StatesManager_MembersInjector.injectJalneNix(instance, jalneNixSwitcherProvidesSwitcherOfDoubleState());
    StatesManager_MembersInjector.injectAmlogic(instance, amlogicSwitcherProvidesSwitcherOfDoubleStateExt());
    StatesManager_MembersInjector.injectBackLights(instance, backLightsSwitcherProvidesSwitcherOfDoubleState());
    // Power-key and touch-or-keyboard input arrive here as EventSource wrappers, whereas
    // MainActivity receives their underlying channels.
    StatesManager_MembersInjector.injectPowerKey(instance, powerKeyEventSourceProvidesEventSourceOfSimpleEvent());
    StatesManager_MembersInjector.injectTouchOrKeyboard(instance, touchOrKeyboardEventSourceProvidesEventSourceOfSimpleEvent());
    StatesManager_MembersInjector.injectMixedMode(instance, mixedModeSettingProvidesSwitcherOfDoubleState());
    StatesManager_MembersInjector.injectJalneNixOnDefault(instance, enableJalneNixOnDefaultSettingProvidesSwitcherOfDoubleState());
    StatesManager_MembersInjector.injectTurnOnBackLight(instance, turnOnBackLightSettingProvidesSwitcherOfDoubleState());
    StatesManager_MembersInjector.injectKeyboardState(instance, keyboardStateSourceProvidesBaseReadonlyStateSourceOfDoubleState());
    StatesManager_MembersInjector.injectCharger(instance, chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState());
    StatesManager_MembersInjector.injectDp(instance, dpConnectivityStateSourceProvidesSwitcherOfDoubleState());
    StatesManager_MembersInjector.injectScreenOffTimer(instance, screenOffTimerProvidesTimer());
    StatesManager_MembersInjector.injectShutdownTimer(instance, shutdownTimerProvidesTimer());
    // Earlier calls in this method have already created the wrapper, so this returns the cached
    // instance.
    StatesManager_MembersInjector.injectCasthal(instance, castHalWrapper());
    StatesManager_MembersInjector.injectBleProximity(instance, bleProximityProvidesWriteableChannelEventSourceOfSimpleEvent());
    return instance;
  }

  /**
   * Sets the shared controller on a command that has just been made.
   */
  private ShutdownJalneNixCommand injectShutdownJalneNixCommand(ShutdownJalneNixCommand instance) {
    ShutdownJalneNixCommand_MembersInjector.injectJalneNixController(instance, jalneNixController());
    return instance;
  }

  /**
   * Runs inside castHalMsgManager()'s lock. The command, and the controller if it does not exist
   * yet, are therefore built before the manager is stored.
   */
  private CastHalMsgManager injectCastHalMsgManager(CastHalMsgManager instance) {
    CastHalMsgManager_MembersInjector.injectJalnenixCommand(instance, shutdownJalneNixCommand());
    return instance;
  }

  /**
   * Only Providers are set here. The states manager, wrapper and message manager are created when
   * the application calls get(), not during injection.
   */
  private BostonApplication injectBostonApplication2(BostonApplication instance) {
    BostonApplication_MembersInjector.injectStatesManager(instance, padStatesManagerProvider());
    BostonApplication_MembersInjector.injectCasthal(instance, castHalWrapperProvider());
    BostonApplication_MembersInjector.injectCastHalMsgManager(instance, castHalMsgManagerProvider());
    return instance;
  }

  /**
   * Creates the SwitchingProvider with id 0 on first use. No lock is taken, so two threads may
   * each make one, but they behave the same because a SwitchingProvider holds only its id. Each
   * get() on it builds a new PadStatesManager.
   */
  private Provider<PadStatesManager> padStatesManagerProvider() {
    Object local = padStatesManagerProvider;
    if (local == null) {
      local = new SwitchingProvider<>(0);
      padStatesManagerProvider = (Provider<PadStatesManager>) local;
    }
    return (Provider<PadStatesManager>) local;
  }

  /**
   * Id 1. Its get() returns the memoized wrapper, so repeated calls yield the same instance.
   */
  private Provider<CastHalWrapper> castHalWrapperProvider() {
    Object local = provideCastHalWrapperProvider;
    if (local == null) {
      local = new SwitchingProvider<>(1);
      provideCastHalWrapperProvider = (Provider<CastHalWrapper>) local;
    }
    return (Provider<CastHalWrapper>) local;
  }

  /**
   * Id 2. Its get() returns the memoized message manager, so every call yields the same instance.
   */
  private Provider<CastHalMsgManager> castHalMsgManagerProvider() {
    Object local = castHalMsgManagerProvider;
    if (local == null) {
      local = new SwitchingProvider<>(2);
      castHalMsgManagerProvider = (Provider<CastHalMsgManager>) local;
    }
    return (Provider<CastHalMsgManager>) local;
  }

  /**
   * Collects the only required module; build() fails if that module was never set.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * A null argument is rejected at once with a NullPointerException, rather than later at
     * build().
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * @deprecated This module is not necessary to be provided to dagger.hilt.
     */
    @Deprecated
    public Builder baseSwitcherModule(BaseSwitcherModule baseSwitcherModule) {
      // The argument is only null-checked and then dropped. This component calls the module's
      // provider methods statically, so it needs no instance of the module.
      Preconditions.checkNotNull(baseSwitcherModule);
      return this;
    }

    /**
     * @deprecated This module is not necessary to be provided to dagger.hilt.
     */
    @Deprecated
    public Builder castHalModule(CastHalModule castHalModule) {
      // Null-checked and dropped; the cast HAL providers are called statically and need no module
      // instance.
      Preconditions.checkNotNull(castHalModule);
      return this;
    }

    /**
     * @deprecated This module is not necessary to be provided to dagger.hilt.
     */
    @Deprecated
    public Builder switcherModule(SwitcherModule switcherModule) {
      // Null-checked and dropped, like the other module setters.
      Preconditions.checkNotNull(switcherModule);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming ApplicationContextModule if it
     * is missing. Otherwise the new component starts with every singleton still unset.
     */
    public BostonApplication_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerBostonApplication_HiltComponents_SingletonC(applicationContextModule);
    }
  }

  /**
   * Every build() call returns a fresh retained component, each with its own lifecycle.
   */
  private final class ActivityRetainedCBuilder implements BostonApplication_HiltComponents.ActivityRetainedC.Builder {
    @Override
    public BostonApplication_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl();
    }
  }

  private final class ActivityRetainedCImpl extends BostonApplication_HiltComponents.ActivityRetainedC {
    /**
     * Lifecycle for this retained component only, memoized with the same sentinel scheme as the
     * singleton fields.
     */
    private volatile Object lifecycle = new MemoizedSentinel();

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder();
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return (ActivityRetainedLifecycle) lifecycle();
    }

    /**
     * Returns Object, which the caller casts. The factory result is stored once and reused for
     * this retained component.
     */
    private Object lifecycle() {
      Object local = lifecycle;
      if (local instanceof MemoizedSentinel) {
        synchronized (local) {
          local = lifecycle;
          if (local instanceof MemoizedSentinel) {
            local = ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
            lifecycle = DoubleCheck.reentrantCheck(lifecycle, local);
          }
        }
      }
      return local;
    }

    /**
     * Requires an Activity before build(); a null Activity fails in activity(...) or at build().
     */
    private final class ActivityCBuilder implements BostonApplication_HiltComponents.ActivityC.Builder {
      private Activity activity;

      @Override
      public ActivityCBuilder activity(Activity activity) {
        this.activity = Preconditions.checkNotNull(activity);
        return this;
      }

      @Override
      public BostonApplication_HiltComponents.ActivityC build() {
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityCImpl(activity);
      }
    }

    /**
     * An inner class of an inner class, so it can call the outer singleton accessors. Activities
     * therefore receive the same cached instances as the application and services.
     */
    private final class ActivityCImpl extends BostonApplication_HiltComponents.ActivityC {
      private ActivityCImpl(Activity activityParam) {

      }

      @Override
      public void injectMainActivity(MainActivity mainActivity) {
        injectMainActivity2(mainActivity);
      }

      @Override
      public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentCBuilder();
      }

      @Override
      public ViewComponentBuilder viewComponentBuilder() {
        return new ViewCBuilder();
      }

      /**
       * No view-model factories are contributed at this level, so an empty immutable set is
       * returned.
       */
      @Override
      public Set<ViewModelProvider.Factory> getActivityViewModelFactory() {
        return Collections.<ViewModelProvider.Factory>emptySet();
      }

      /**
       * MainActivity receives the raw channel event sources, not the EventSource wrappers held by
       * the states manager. It also gets the shared timer, controller and BleHelper.
       */
      private MainActivity injectMainActivity2(MainActivity instance) {
        MainActivity_MembersInjector.injectJalneNixController(instance, jalneNixController());
        MainActivity_MembersInjector.injectTouchOrKeyboard(instance, touchOrKeyboardEventSourceProvidesChannelEventSourceOfSimpleEvent());
        MainActivity_MembersInjector.injectScreenOffTimer(instance, screenOffTimerProvidesTimer());
        MainActivity_MembersInjector.injectPowerkey(instance, powerKeyEventSourceProvidesChannelEventSourceOfSimpleEvent());
        MainActivity_MembersInjector.injectBleHelper(instance, bleHelper());
        return instance;
      }

      /**
       * Requires a Fragment before build(); each build creates a new fragment component.
       */
      private final class FragmentCBuilder implements BostonApplication_HiltComponents.FragmentC.Builder {
        private Fragment fragment;

        @Override
        public FragmentCBuilder fragment(Fragment fragment) {
          this.fragment = Preconditions.checkNotNull(fragment);
          return this;
        }

        @Override
        public BostonApplication_HiltComponents.FragmentC build() {
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentCImpl(fragment);
        }
      }

      /**
       * Fragment components hold no state of their own; all of their injections draw on the
       * singleton accessors.
       */
      private final class FragmentCImpl extends BostonApplication_HiltComponents.FragmentC {
        private FragmentCImpl(Fragment fragmentParam) {

        }

        @Override
        public void injectMainFragment(MainFragment mainFragment) {
          injectMainFragment2(mainFragment);
        }

        @Override
        public void injectCastFragment(CastFragment castFragment) {
          injectCastFragment2(castFragment);
        }

        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
          return new ViewWithFragmentCBuilder();
        }

        /**
         * No view-model factories are contributed for fragments either, so the set is empty.
         */
        @Override
        public Set<ViewModelProvider.Factory> getFragmentViewModelFactory() {
          return Collections.<ViewModelProvider.Factory>emptySet();
        }

        /**
         * Injecting MainFragment can trigger the cast HAL wrapper chain and the construction of
         * WifiHelper if neither exists yet.
         */
        private MainFragment injectMainFragment2(MainFragment instance) {
          MainFragment_MembersInjector.injectCastHal(instance, castHalWrapper());
          MainFragment_MembersInjector.injectJalneNixController(instance, jalneNixController());
          MainFragment_MembersInjector.injectBleSwitcher(instance, bleSwitcherProvidesSwitcherOfDoubleState());
          MainFragment_MembersInjector.injectCharger(instance, chargerStateSourceProvidesBaseReadonlyStateSourceOfDoubleState());
          MainFragment_MembersInjector.injectWifiHelper(instance, wifiHelper());
          return instance;
        }

        private CastFragment injectCastFragment2(CastFragment instance) {
          // Same JalneNixController as MainActivity, MainFragment and the easy-cast switcher.
          CastFragment_MembersInjector.injectJalneNixController(instance, jalneNixController());
          return instance;
        }

        /**
         * Requires a View before build(); the component it builds has no injection methods.
         */
        private final class ViewWithFragmentCBuilder implements BostonApplication_HiltComponents.ViewWithFragmentC.Builder {
          private View view;

          @Override
          public ViewWithFragmentCBuilder view(View view) {
            this.view = Preconditions.checkNotNull(view);
            return this;
          }

          @Override
          public BostonApplication_HiltComponents.ViewWithFragmentC build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(view);
          }
        }

        /**
         * Has no injection methods, so building one only checks that a View was given.
         */
        private final class ViewWithFragmentCImpl extends BostonApplication_HiltComponents.ViewWithFragmentC {
          private ViewWithFragmentCImpl(View viewParam) {

          }
        }
      }

      /**
       * Same pattern for views outside fragments: a View is required and checked at build().
       */
      private final class ViewCBuilder implements BostonApplication_HiltComponents.ViewC.Builder {
        private View view;

        @Override
        public ViewCBuilder view(View view) {
          this.view = Preconditions.checkNotNull(view);
          return this;
        }

        @Override
        public BostonApplication_HiltComponents.ViewC build() {
          Preconditions.checkBuilderRequirement(view, View.class);
          return new ViewCImpl(view);
        }
      }

      /**
       * Like the fragment-scoped view component, this has no injection methods.
       */
      private final class ViewCImpl extends BostonApplication_HiltComponents.ViewC {
        private ViewCImpl(View viewParam) {

        }
      }
    }
  }

  /**
   * Requires a Service before build(). Each built service component shares this component's
   * singletons.
   */
  private final class ServiceCBuilder implements BostonApplication_HiltComponents.ServiceC.Builder {
    private Service service;

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public BostonApplication_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(service);
    }
  }

  /**
   * Service component. Its injectors use the outer singleton accessors, so services, activities
   * and the application share the same instances.
   */
  private final class ServiceCImpl extends BostonApplication_HiltComponents.ServiceC {
    private ServiceCImpl(Service serviceParam) {

    }

    @Override
    public void injectConnectionService(ConnectionService connectionService) {
      injectConnectionService2(connectionService);
    }

    @Override
    public void injectUpdateProgressService(UpdateProgressService updateProgressService) {
      injectUpdateProgressService2(updateProgressService);
    }

    /**
     * On a fresh component these calls build the cast HAL wrapper chain, then BleHelper and its
     * dependencies, then WifiHelper, reusing any of them that already exist.
     */
    private ConnectionService injectConnectionService2(ConnectionService instance) {
      ConnectionService_MembersInjector.injectCastHal(instance, castHalWrapper());
      ConnectionService_MembersInjector.injectBleHelper(instance, bleHelper());
      ConnectionService_MembersInjector.injectWifiHelper(instance, wifiHelper());
      // This switcher wraps the shared JalneNixController, so toggling it affects the controller
      // the UI holds.
      ConnectionService_MembersInjector.injectJalnenix(instance, jalneNixSwitcherProvidesSwitcherOfDoubleState());
      return instance;
    }

    /**
     * The update engine is fetched from the module's static provider on every injection; this
     * component does not cache it.
     */
    private UpdateProgressService injectUpdateProgressService2(UpdateProgressService instance) {
      UpdateProgressService_MembersInjector.injectMUpdateEngine(instance, UpdateEngineModule_ProviderUpdateEngineFactory.providerUpdateEngine());
      return instance;
    }
  }

  /**
   * One class serves all three Provider fields by switching on id, so no separate provider class
   * is needed per binding.
   */
  private final class SwitchingProvider<T> implements Provider<T> {
    private final int id;

    SwitchingProvider(int id) {
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      // Ids 0 to 2 match the three ...Provider() methods. Any other id throws AssertionError.
      switch (id) {
        case 0: // com.mitara.boston.pad.switchers.PadStatesManager 
        // Unscoped, so each call returns a new, injected states manager.
        return (T) padStatesManager();

        case 1: // com.mitara.boston.base.casthal.CastHalWrapper 
        // Returns the memoized wrapper, creating its chain on first use.
        return (T) castHalWrapper();

        case 2: // com.mitara.boston.pad.casthal.CastHalMsgManager 
        // Returns the memoized message manager, creating it with its command on first use.
        return (T) castHalMsgManager();

        default: throw new AssertionError(id);
      }
    }
  }
}
