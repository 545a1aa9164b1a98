/*
 * Brings up the sink's process-wide helpers when the host service is created and releases them
 * when it is destroyed. init reads the context from getService, so setService must run before
 * onCreate, setBPImpl or onStartCommand. A missing Session instance is taken as the sign that
 * setup has not happened yet, so setBPImpl and onStartCommand run init again in that case.
 * onStartCommand forwards a fixed action to the IBPI implementation unless a bind has been seen,
 * and chooses sticky or non-sticky restart from a device feature flag.
 */
package com.hpplay.sdk.sink.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.hpplay.sdk.sink.bpi.IBPI;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.ArpMacTask;
import com.hpplay.sdk.sink.util.BuildConfig;
import com.hpplay.sdk.sink.util.Resource;
import com.hpplay.sdk.sink.util.SinkUtils;

public class DaemonServiceEntity extends BaseService {

    private static final String TAG = "DaemonServiceEntity";
    private Context mContext;

    private IBPI mImpl;
    /**
     * Set on the first onBind and never cleared, so every later onStartCommand skips the
     * performAction call.
     */
    private boolean mOnBind = false;

    @Override
    public IBinder onBind(Intent intent) {
        SinkLog.i(TAG, "onBind");
        mOnBind = true;
        return null;
    }

    @Override
    public void onCreate() {
        SinkLog.i(TAG, "onCreate");
        init();
    }

    private void init() {
        mContext = getService();
        initParams(mContext);
    }

    @Override
    public void setBPImpl(IBPI impl) {
        SinkLog.i(TAG, "setBPImpl mContext: " + mContext);
        this.mImpl = impl;
        if (Session.getInstance() == null) {
            init();
        }
    }

    @Override
    public void onDestroy() {
        SinkLog.i(TAG, "onDestroy");
        releaseParams();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SinkLog.i(TAG, "onStartCommand flags: " + flags + " startId: " + startId + " mOnBind: " + mOnBind);
        // A null Session means initParams has not run in this process, for example after the
        // system recreates the service, so setup is redone.
        if (Session.getInstance() == null) {
            init();
        }
        if (!mOnBind) {
            mImpl.performAction(4098);
        }
        // A sticky service is restarted by the system after being killed; a not-sticky one stays
        // stopped until started again.
        return DeviceFeature.keepServiceSticky() ? Service.START_STICKY : Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SinkLog.i(TAG, "onUnbind");
        return false;
    }

    private void initParams(Context context) {
        // Called for its side effect of filling SinkUtils.screenWidth and screenHeight, which the
        // next line logs.
        SinkUtils.getScreenWidth(context);
        SinkLog.i(TAG, "initParams channel: " + BuildConfig.sChannel + " w/h: " + SinkUtils.screenWidth + "/" + SinkUtils.screenHeight);
        // The Session is created here with the application context, which outlives the service;
        // the helpers set up after it receive the same context.
        Session.getInstance(context.getApplicationContext());
        Resource.init(context.getApplicationContext());
        PublicCastClient.getInstance(context.getApplicationContext());
        ServerTaskManager.init(context.getApplicationContext());
        ArpMacTask.start();
    }

    private void releaseParams() {
        SinkLog.i(TAG, "releaseParams");
        Resource.release();
        Preference.release();
        SinkDataReport.release();
        PublicCastClient.release();
        // The ARP task is stopped before being released.
        ArpMacTask.stop();
        ArpMacTask.release();
    }

}
