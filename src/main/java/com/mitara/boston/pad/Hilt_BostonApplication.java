/*
 * Base of the application class. It owns the app-wide Dagger component, which the supplier builds
 * with this application as the ApplicationContextModule's context, and it injects the
 * application's own fields when onCreate runs.
 */
package com.mitara.boston.pad;

import androidx.annotation.CallSuper;
import com.mitara.boston.base.BaseBostonApplication;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A generated base class to be extended by the @dagger.hilt.android.HiltAndroidApp annotated class. If using the Gradle plugin, this is swapped as the base class via bytecode transformation.
 */
public abstract class Hilt_BostonApplication extends BaseBostonApplication implements GeneratedComponentManager<Object> {
  /**
   * The manager keeps the component once the supplier has built it, so every generatedComponent
   * call returns the same singleton component.
   */
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      return DaggerBostonApplication_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_BostonApplication.this))
          .build();
    }
  });

  /**
   * Final, so subclasses can read the manager but cannot substitute another.
   */
  protected final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    // This is a known unsafe cast, but is safe in the only correct use case:
    // BostonApplication extends Hilt_BostonApplication
    ((BostonApplication_GeneratedInjector) generatedComponent()).injectBostonApplication(UnsafeCasts.<BostonApplication>unsafeCast(this));
    // Fields are injected before super.onCreate, so they are already set while
    // BaseBostonApplication's onCreate runs.
    super.onCreate();
  }
}
