/*
 * Supplies a default IService whose lifecycle callbacks do nothing, so subclasses override only
 * the hooks they need. It keeps the host Android Service passed to setService and hands it back
 * from getService. setOption, getOption and performAction only log the readable name of the code
 * they receive and return fixed values.
 */
package com.hpplay.sdk.sink.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;

import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.bpi.IService;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.SinkUtils;

public class BaseService implements IService {
    private final String TAG = "BaseService";
    /**
     * Host service; stays null until setService runs, so getService returns null before then.
     */
    private Service mService;

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart(Intent intent, int startId) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after the process is killed, calling
        // onStartCommand again with a null intent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning no binder means clients binding to the host service get nothing to call.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onTaskRemoved(Intent intent) {

    }

    @Override
    public void setService(Service mService) {
        this.mService = mService;
    }

    @Override
    public void setBPImpl(IBPI mImpl) {
    }

    public Service getService() {
        return mService;
    }

    @Override
    public Object setOption(int option, Object... args) {
        SinkLog.i(TAG, "setOption option: " + SinkUtils.getOptionName(option));
        // Always returns the boxed Integer 0, whatever the option or arguments.
        return 0;
    }

    @Override
    public Object getOption(int option, Object... args) {
        SinkLog.i(TAG, "getOption option: " + SinkUtils.getOptionName(option));
        // Always null, so callers get no value for any option.
        return null;
    }

    @Override
    public Object performAction(int action, Object... args) {
        SinkLog.i(TAG, "performAction action: " + SinkUtils.getActionName(action));
        return 0;
    }
}
