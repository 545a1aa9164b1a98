/*
 * Runs the daemon-side work for the sink service between start and stop. start sets up two timeout
 * checks, launches the local HTTP server on the saved port and saves the port it actually binds,
 * attaches the cast listener, registers a receiver for a set of custom broadcasts and applies
 * device-specific mirror options. stop reports logout, stops the status helper, unregisters that
 * receiver and stops the HTTP server if start created one. createPinCode does nothing until
 * CreateUtils reports that the server is started and authorized.
 */
package com.hpplay.sdk.sink.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.hpplay.sdk.sink.business.Dispatcher;
import com.hpplay.sdk.sink.cloud.AuthSDK;
import com.hpplay.sdk.sink.cloud.CastReceiver;
import com.hpplay.sdk.sink.cloud.PublicCastClient;
import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.cloud.SwitchAnalyzer;
import com.hpplay.sdk.sink.conference.ConferenceClient;
import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.pincode.PinCodeCreator;
import com.hpplay.sdk.sink.store.Preference;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;
import com.hpplay.sdk.sink.util.TimeOutCheckUtil;
import com.hpplay.sdk.sink.util.TimeOutListener;
import com.hpplay.sdk.sink.util.VolumeControl;

 public class ServerBusiness {
    private final String tag = "ServerBusiness";
    Dispatcher dispatcher;
    Context context;
    Session session;

    private PinCodeCreator pinCodeManager;

    /**
     * Listener objects are built once per instance around this object, so stop unregisters the
     * same receiver object that start registered.
     */
    private CastReceiver castListener = new ServerCastListener(this);
    private BroadcastReceiver storageReceiver = new ManufacturerReceiver(this);

    private TimeOutListener dailyTaskCallback = new UpgradeTimeOutListener(this);
    private TimeOutListener volumeTaskCallback = new IjkUpgradeTimeOutListener(this);

    private LelinkHttpServer httpServer;
    private AuthSDK authSdk;
    private SwitchAnalyzer cloudAccount;

    public ServerBusiness(Context context) {
        this.context = context;
        session = Session.getInstance();
    }

    public void start() {
        SinkLog.i(tag, "startDaemonBusiness");
        // Stamps the report parameter with the start time in milliseconds, as a string.
        SinkDataReport.getInstance().asParam = ("" + System.currentTimeMillis());
        //开启一些延时任务
        authSdk = session.getAuthSdk();
        cloudAccount = session.getCloudConfig();
        // Both checks use a 10000 ms timeout, each under its own key, with its own callback.
        TimeOutCheckUtil.getInstance().startCheck(TimeOutCheckUtil.UPGRADE_KEY, 10000L, dailyTaskCallback);
        TimeOutCheckUtil.getInstance().startCheck(TimeOutCheckUtil.IJK_UPGRADE_KEY, 10000L, volumeTaskCallback);

        //启动HTTP服务
        int port = Preference.getInstance().getHttpPort();
        try {
            httpServer = new LelinkHttpServer(context, port);
            // Allowed ports are restricted only when the device's upgrade value is 1.
            if (1 == DeviceFeature.getUpgradeValue()) {
                httpServer.setAllowedPorts(ConferenceClient.getAllowedPorts());
            }
            httpServer.start();
            Preference.getInstance().setHttpPort(httpServer.getListeningPort());
            SinkLog.w(tag, "startDaemonBusiness start LelinkHTTPD sucess " + httpServer.getListeningPort());
        } catch (Exception e) {
            // On failure httpServer stays null, so stop() skips stopping it and the rest of
            // startup continues.
            httpServer = null;
            SinkLog.w(tag, "startDaemonBusiness start LelinkHTTPD failed " + e);
        }

        //其它初始化
        session.outParameters.clear();
        PublicCastClient publicCastClient = PublicCastClient.getInstanceFromApplication();
        publicCastClient.setPublicCastListener(castListener);
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.tcl.storage.source");
        filter.addAction("com.hpplay.happyplay.aw.storage.source");
        filter.addAction("com.avit.broadcast.screen.switch.replay");
        filter.addAction("com.changhong.airplay.mirroring");
        if (DeviceFeature.supportVolumeReply()) {
            filter.addAction("android.multiscreen.volumereply");
        }
        try {
            // Catches Error as well as Exception, so a failed registration is logged and startup
            // goes on to the device-specific setup.
            context.registerReceiver(storageReceiver, filter);
        } catch (Exception e) {
            SinkLog.w(tag, e);
        } catch (java.lang.Error error) {
            SinkLog.w(tag, error);
        }
        //针对不同设备需要不同执行的特殊操作
        d();
        if (DeviceFeature.supportVolumeReply()) {
            VolumeControl.queryVolume(context);
        }
    }

    private void d() {
        DeviceFeature.loadMirrorReconfigureType();
        DeviceFeature.applyMirrorOptions();
    }

    public void createPinCode() {
        if (!CreateUtils.isServerStartAndAuth()) {
            SinkLog.i(tag, "createPinCode ignore");
        } else {
            pinCodeManager = session.getPinCodeManager();
            if (pinCodeManager != null) {
                // The session's current errorCount is passed along to pin code creation.
                pinCodeManager.createPinCode(context, session.errorCount);
            }
        }
    }

    public void stop() {
        SinkLog.i(tag, "stopDaemonBusiness");
        // Logout is reported before the status helper and HTTP server go down.
        SinkDataReport.getInstance().reportLogout();
        session.getStatusHelper().stop();
        // 注销广播
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, for example after a failed start or a second stop; it is logged and
            // ignored.
            context.unregisterReceiver(storageReceiver);
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
        // Clearing the field lets a later start() create a new server and makes a repeated
        // stop() harmless.
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
    }


    public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
