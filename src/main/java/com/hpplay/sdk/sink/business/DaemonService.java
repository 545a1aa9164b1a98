/*
 * Android service that forwards lifecycle callbacks and option, action, init and path calls to
 * implementations held in the LelinkManager singleton. initService copies the IBPI and IService
 * references from that singleton and hands this service and the IBPI to the IService, so the
 * singleton must be filled before the service is created or before a later retry. Lifecycle
 * callbacks go to IService when it is present. Option, action, init and path calls go to IBPI, and
 * the option and action calls return -1 or null when it is absent. Clients in the same process
 * bind and get this instance back through LocalBinder.
 */
package com.hpplay.sdk.sink.business;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;

import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.bpi.IService;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.SinkLog;

public class DaemonService extends Service implements IBPI {
    private static final String TAG = "DaemonService";
    /**
     * Module implementation taken from LelinkManager; null means the lookup ran before it was set,
     * and init, setPath and onStartCommand retry the lookup in that case.
     */
    private IBPI mImpl;
    private LocalBinder mBindler;
    private IService iService;

    @Override
    public void onCreate() {
        SinkLog.i(TAG, "onCreate start");
        super.onCreate();
        initService();
        // Unlike the other callbacks, onCreate is forwarded only when both references were found.
        if (iService != null && mImpl != null) {
            iService.onCreate();
        }
    }

    /**
     * Re-reads both references on every run, so a later call can pick up values set after
     * onCreate; setService and setBPImpl are repeated each time.
     */
    private void initService() {
        mImpl = LelinkManager.getInstance().iBPI;
        if (mImpl == null) {
            SinkLog.e(TAG, "no crash,Load Module Failed! Exit SDK!");
        }
        iService = LelinkManager.getInstance().iService;
        if (iService != null) {
            iService.setService(this);
            iService.setBPImpl(mImpl);
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        SinkLog.i(TAG, "onStart");
        super.onStart(intent, startId);
        if (iService != null) {
            iService.onStart(intent, startId);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SinkLog.i(TAG, "onStartCommand iService: " + iService);
        // Retries the lookup when onCreate found no implementation.
        if (mImpl == null) {
            initService();
        }
        if (iService != null) {
            int ret = iService.onStartCommand(intent, flags, startId);
            // A positive value from the delegate becomes the start mode; zero or a negative value
            // falls back to the default Service result.
            if (ret > 0)
                return ret;
        }
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        super.onDestroy();

        if (iService != null) {
            iService.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SinkLog.i(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        if (iService != null) {
            iService.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onLowMemory() {
        SinkLog.i(TAG, "onLowMemory");
        super.onLowMemory();

        if (iService != null) {
            iService.onLowMemory();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        SinkLog.i(TAG, "onBind");
        if (iService != null) {
            iService.onBind(intent);
        }

        // A new binder is made on each bind; it only returns this instance, so it is usable by
        // callers in the same process.
        mBindler = new LocalBinder();
        return mBindler;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SinkLog.i(TAG, "onUnbind");
        if (iService != null) {
            // Returning true asks the platform to call onRebind on later binds; a false from the
            // delegate falls through to the default result.
            if (iService.onUnbind(intent)) {
                return true;
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        SinkLog.i(TAG, "onRebind");
        super.onRebind(intent);
        if (iService != null) {
            iService.onRebind(intent);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SinkLog.i(TAG, "onTaskRemoved");
        super.onTaskRemoved(rootIntent);

        if (iService != null) {
            iService.onTaskRemoved(rootIntent);
        }
    }

    @Override
    public void init(Context context, String key, String secrect) {
        if (mImpl == null) {
            initService();
        }
        if (mImpl != null) {
            mImpl.init(context, key, secrect);
        }

    }

    @Override
    public void setPath(Context context, String path, String path2) {
        if (mImpl == null) {
            initService();
        }
        if (mImpl != null) {
            mImpl.setPath(context, path, path2);
        }
    }

    @Override
    public Object setOption(int key, Object... value) {
        // Unlike init and setPath, this does not retry initService, so options set before the
        // lookup succeeds are dropped and -1 is returned.
        if (mImpl != null) {
            return mImpl.setOption(key, value);
        } else {
            SinkLog.w(TAG, "setOption ignore, option: " + APIFileUtil.getOptionName(key));
            return -1;
        }
    }

    @Override
    public Object getOption(int key, Object... value) {
        if (mImpl != null) {
            return mImpl.getOption(key, value);
        } else {
            SinkLog.w(TAG, "getOption ignore, option: " + APIFileUtil.getOptionName(key));
            return null;
        }
    }

    @Override
    public Object performAction(int key, Object... value) {
        if (mImpl != null) {
            return mImpl.performAction(key, value);
        } else {
            SinkLog.i(TAG, "performAction ignore,action: " + APIFileUtil.getActionName(key));
            return -1;
        }
    }

    /**
     * Only logs; the wrapper calls it just before it sends the stop action.
     */
    public void stopServer() {
        SinkLog.i(TAG, "stopServer");
    }

    public class LocalBinder extends Binder {
        public DaemonService getService() {
            return DaemonService.this;
        }
    }
}
