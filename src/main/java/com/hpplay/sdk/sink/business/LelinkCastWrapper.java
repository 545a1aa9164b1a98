/*
 * Loads the SDK module, then binds DaemonService and forwards options and actions to it. The
 * constructor starts a ModuleLoader whose callback moves mSDKLoadState from idle to loaded or
 * failed. A start action waits for the loaded state and binds the service, and the connection
 * callback then initialises it with the key and secret, replays options queued while unbound and
 * sends the start action. A stop action unbinds and stops the service and drops queued options.
 * mStartRequested is shared by the start path, the load callback and the connection callback, so a
 * stop issued during loading or binding keeps a later start from going ahead.
 */
package com.hpplay.sdk.sink.business;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.hpplay.sdk.sink.api.IAPI;
import com.hpplay.sdk.sink.api.IServerListener;
import com.hpplay.sdk.sink.proxy.LoadListener;
import com.hpplay.sdk.sink.proxy.ModuleLoader;
import com.hpplay.sdk.sink.util.APIFileUtil;
import com.hpplay.sdk.sink.util.ContextPath;
import com.hpplay.sdk.sink.util.SinkLog;

import java.util.HashMap;
import java.util.Map;

public class LelinkCastWrapper implements IAPI {
    private static final String TAG = "LelinkCastWrapper";

    private Intent mServiceIntent;
    private DaemonService mService;
    private DaemonServiceConnection mConnection;
    private Context mContext;
    private IServerListener mServerListener;
    private String mKey;
    private String mSecret;
    // load state of the SDK module
    private final int STATE_IDLE = 0;
    private final int STATE_LOADED = 1;
    private final int STATE_FAILED = 2;
    /**
     * Written by the load callback and read by startServer; only the loaded state lets the service
     * be bound.
     */
    private int mSDKLoadState = STATE_IDLE;

    /**
     * Set by start and cleared by stop; the load and connection callbacks read it to decide
     * whether to go on with a start.
     */
    private boolean mStartRequested = false;

    /**
     * Options set while no service is bound, keyed by option key; setting the same key twice
     * replaces the first task, so only the last value is replayed.
     */
    private Map<Integer, Runnable> mPendingTasks = new HashMap<Integer, Runnable>();

    /**
     * Bound to the looper of the thread that constructs the wrapper, so bind retries run on that
     * thread.
     */
    private Handler mHandler = new Handler();
    private Runnable mRetryRunnable = new Runnable() {
        @Override
        public void run() {
            startService();
        }
    };

    /**
     * Retries stop being scheduled once mRetryCount reaches this; at 3000 ms spacing that is about
     * 300 seconds of retries.
     */
    private int mMaxRetryCount = 100;
    private int mRetryCount = 0;

    public LelinkCastWrapper(Context context, String key, String secrect, String so) {
        SinkLog.i(TAG, "LelinkCastImpl context/key: " + context + "/" + key);
        mContext = context;
        // With an empty key or secret the constructor returns early, leaving the intent and
        // connection null and no module load started, so the state stays idle and start returns 0
        // without binding.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(secrect)) {
            SinkLog.e(TAG, "no crash,LelinkCastImpl invalid key or secrect");
            return;
        }
        mKey = key.trim();
        mSecret = secrect.trim();

        ContextPath.init(context);
        mServiceIntent = new Intent(mContext, DaemonService.class);
        mConnection = new DaemonServiceConnection();

        ModuleLoader loader = new ModuleLoader(context, so);
        loader.setLoadListener(new LoadListener() {
            @Override
            public void onLoad(boolean isSuccess) {
                SinkLog.i(TAG, "onLoad isSuccess：" + isSuccess);
                // If start was requested before loading finished, the deferred bind happens here.
                if (isSuccess) {
                    mSDKLoadState = STATE_LOADED;
                    if (mStartRequested) {
                        startService();
                    }
                } else {
                    mSDKLoadState = STATE_FAILED;

                }
            }
        });
        loader.load();

    }

    @Override
    public Object setOption(int key, Object... value) {
        // 65555: server listener option
        if (key == 65555) {
            // Callers must pass at least one value for this key; null clears the listener and a
            // value of any other type keeps the current one.
            if (value[0] == null) {
                mServerListener = null;
            } else if (value[0] instanceof IServerListener) {
                mServerListener = (IServerListener) value[0];
            }
        }
        if (mService != null) {
            return mService.setOption(key, value);
        } else {
            // The task reads mService when it runs, which happens only after onServiceConnected
            // has assigned it; the 0 returned here only means the option was queued.
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    mService.setOption(key, value);
                }
            };
            mPendingTasks.put(key, task);
            return 0;
        }
    }

    @Override
    public Object getOption(int key, Object... value) {
        // Returns null while unbound; gets are not queued.
        Object ret = null;
        if (mService != null) {
            ret = mService.getOption(key, value);
        }
        return ret;
    }

    @Override
    public Object performAction(int key, Object... value) {
        switch (key) {
            case 4098: // start
                return startServer();
            case 4099: // stop
                return stopServer();
            default:
                // Other actions return -1 while no service is bound.
                Object ret = -1;
                DaemonService service = mService;
                if (service != null) {
                    ret = service.performAction(key, value);
                }
                return ret;
        }

    }

    private int startServer() {
        SinkLog.i(TAG, "startServer mSDKLoadState: " + mSDKLoadState);
        mStartRequested = true;
        // Drops any pending bind retry and resets the count, so each start gets a fresh set of 100
        // attempts.
        cancelRetry();
        switch (mSDKLoadState) {
            case STATE_IDLE:
                SinkLog.i(TAG, "startServer will do later because of load SDK STATE_IDLE");
                return 0;
            case STATE_LOADED:
                return startService();
            case STATE_FAILED:
                SinkLog.i(TAG, "startServer failed because of load SDK STATE_FAILED");
                return -1;
        }

        // Reached only if the state holds a value outside the three defined ones.
        return -1;
    }

    private int startService() {
        SinkLog.i(TAG, "startService mService: " + mService);
        // When already bound, start just resends the start action and turns the result into an int
        // with APIFileUtil.toInt.
        if (mService == null) {
            try {
                boolean success = mContext.bindService(mServiceIntent, mConnection,
                        Context.BIND_AUTO_CREATE);
                SinkLog.i(TAG, "startService success: " + success);
                // A failed bind is retried after 3000 ms through mRetryRunnable, which calls this
                // method again; the count rises on every attempt, successful or not, and only
                // cancelRetry resets it.
                if (!success && mRetryCount < mMaxRetryCount) {
                    mHandler.postDelayed(mRetryRunnable, 3000);
                }
                mRetryCount++;
            } catch (Exception e) {
                SinkLog.e(TAG, "no crash,startService bindService failed " + e);
                if (null != mServerListener) {
                    mServerListener.onError(0, 10000, -1);
                }
            }
            return 0;
        } else {
            return APIFileUtil.toInt(mService.performAction(4098));
        }
    }

    private void cancelRetry() {
        mHandler.removeCallbacks(mRetryRunnable);
        mRetryCount = 0;
    }

    private int stopServer() {
        SinkLog.i(TAG, "stopServer mService: " + mService);
        int ret = -1;
        mStartRequested = false;
        cancelRetry();
        DaemonService service = mService;
        if (service != null) {
            service.stopServer();
            // The stop action is sent while mService is still set, before unbinding.
            ret = APIFileUtil.toInt(this.mService
                    .performAction(4099));
            mContext.unbindService(mConnection);
            mContext.stopService(mServiceIntent);
            // Cleared here because the platform does not call onServiceDisconnected for a
            // deliberate unbind.
            mService = null;
        }
        // Queued options are dropped even when nothing was bound.
        mPendingTasks.clear();
        return ret;
    }

    private class DaemonServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SinkLog.i(TAG, "onServiceConnected");
            if (!mStartRequested) {
                // The server was stopped while the bind was still pending, so the binding is
                // released and nothing is started.
                try {
                    mContext.unbindService(mConnection);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
                return;
            }
            try {
                // Starting the service as well as binding it keeps it running until stopService is
                // called in stopServer.
                mContext.startService(mServiceIntent);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
            try {
                // The cast works only when the service runs in this process; if it fails, mService
                // stays null and neither init nor the queued options run.
                DaemonService.LocalBinder localBinder = (DaemonService.LocalBinder) service;
                mService = localBinder.getService();
            } catch (Exception e) {
                SinkLog.w(TAG, e);
                return;
            }
            // Init comes first, then queued options, then the start action, so the options reach
            // the service before the server starts.
            mService.init(mContext, mKey, mSecret);
            runPendingTasks();

            mService.performAction(4098);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            SinkLog.i(TAG, "onServiceDisconnected");
            // Called when the service's process goes away; with BIND_AUTO_CREATE the binding
            // remains and the platform may reconnect, calling onServiceConnected again.
            mService = null;
        }

        private void runPendingTasks() {
            if (mPendingTasks != null && mPendingTasks.size() > 0) {
                // Keys are copied to an array before the loop, and each key goes back to an
                // Integer through its string form to look up its task.
                Object[] keys = mPendingTasks.keySet().toArray();
                Runnable task;
                for (Object key2 : keys) {
                    Integer key = Integer.valueOf(key2.toString());
                    SinkLog.i(TAG, "exeTask key: " + key);
                    task = mPendingTasks.get(key);
                    if (task != null) {
                        task.run();
                    }
                }
                mPendingTasks.clear();
            }
        }
    }
}
