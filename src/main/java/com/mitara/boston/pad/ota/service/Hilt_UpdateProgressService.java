/*
 * Base of UpdateProgressService. It creates the service's Dagger component on first use and
 * injects the service's fields at the start of onCreate.
 */
package com.mitara.boston.pad.ota.service;

import android.app.Service;
import androidx.annotation.CallSuper;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * A generated base class to be extended by the @dagger.hilt.android.AndroidEntryPoint annotated class. If using the Gradle plugin, this is swapped as the base class via bytecode transformation.
 */
public abstract class Hilt_UpdateProgressService extends Service implements GeneratedComponentManager<Object> {
  /**
   * Volatile plus componentManagerLock give double-checked creation, so only one manager is made
   * even if threads race.
   */
  private volatile ServiceComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  /**
   * Limits inject to one run per service instance.
   */
  private boolean injected = false;

  @CallSuper
  @Override
  public void onCreate() {
    // Injecting before super.onCreate means the fields are ready before any of the service's own
    // onCreate code that follows its super call.
    inject();
    super.onCreate();
  }

  /**
   * Overridable hook that componentManager calls only when no manager exists yet.
   */
  protected ServiceComponentManager createComponentManager() {
    return new ServiceComponentManager(this);
  }

  protected final ServiceComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((UpdateProgressService_GeneratedInjector) generatedComponent()).injectUpdateProgressService(UnsafeCasts.<UpdateProgressService>unsafeCast(this));
    }
  }
}
