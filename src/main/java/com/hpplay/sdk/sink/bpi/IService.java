/*
 * Declares the service lifecycle callbacks a host service forwards, plus setters for that service
 * and for the SDK implementation, and integer-keyed option and action calls.
 */
package com.hpplay.sdk.sink.bpi;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

/**
 * Business-module side of DaemonService: receives the host service's lifecycle calls.
 */
public interface IService {
    void onCreate();

    void onStart(Intent intent, int startId);

    /**
     * This mirrors Service.onStartCommand, whose int result is the start-mode flag that Android
     * acts on.
     */
    int onStartCommand(Intent intent, int flags, int startId);

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);

    void onLowMemory();

    void onTrimMemory(int level);

    IBinder onBind(Intent intent);

    boolean onUnbind(Intent intent);

    void onRebind(Intent intent);

    void onTaskRemoved(Intent intent);

    /**
     * setService and setBPImpl give the implementation the host service and the SDK object it
     * works with.
     */
    void setService(Service service);

    void setBPImpl(IBPI impl);

    Object setOption(int option, Object... args);

    Object getOption(int option, Object... args);

    Object performAction(int action, Object... args);
}
