/*
 * Loads a separately packed mirror implementation through a DexClassLoader and a MirrorProxy, the
 * same way the Ding entrance does, but maps startServer and stopServer to a login to a room and a
 * logout. isYoumeLoaded gates every public operation except the two server calls, which go through
 * login and logout. It is set only by loadYoume and cleared by release. getRoomID returns the room
 * from the last login.
 */
package com.hpplay.sdk.sink.mirror.youme;

import android.content.Context;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.mirror.IMirrorControl;
import com.hpplay.sdk.sink.mirror.MirrorProxy;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.support.ISupport;

import dalvik.system.DexClassLoader;

import java.io.File;

public class YoumeEntrance implements IMirrorControl {
    private static final String TAG = "YoumeEntrance";
    private static final String NAME_JAR = "hpplay-youme-dex.jar";
    private static final String YOUMEIMPLCLASS = "com.hpplay.sdk.sink.mirror.youme.YoumeImpl";
    private MirrorProxy mMirrorProxy;
    private String mRoomID;
    private boolean isYoumeLoaded = false;
    private DexClassLoader mClassLoader = null;

    public YoumeEntrance() {
    }

    @Override
    public void load(Context context) {
        loadYoume(context);
    }

    public void loadYoume(Context context) {
        if (!DeviceFeature.isAndroidMirrorSupported()) {
            SinkLog.i(TAG, "init loadYoume ignore, device nonsupport mirror");
            isYoumeLoaded = false;
            return;
        }
        SinkLog.i(TAG, "init loadYoume  BuildConfig.FEATURE_MIRROR_YOUME=0");
        // the feature switch is fixed at 0 in this build
        switch (0) {
            // Leaves the module unloaded, so every gated method logs and returns.
            case 0:
                isYoumeLoaded = false;
                break;
            // Extracts youme.dat under the class lock, copying it from assets for one retry, then
            // loads the jar and initializes the proxy.
            case 1:
                String dataFolder = ContextPath.getPath("data_update");
                String publicFilePath = ContextPath.jointPath(dataFolder, SinkUtils.sdkVersion, 22524);

                final String zipPath = ContextPath.jointPath(publicFilePath, "youme.dat");

                synchronized (YoumeEntrance.class) {
                    if (!unZipYoumeSDK()) {
                        BPIFileUtil.assetsFile2dataNoPrint(context, zipPath, "youme.dat");

                    }
                    if (!unZipYoumeSDK()) {
                        return;
                    }
                }

                String path = ContextPath.jointPath(publicFilePath, "youme");
                final String jarPath = ContextPath.jointPath(path, NAME_JAR);
                isYoumeLoaded = loadYoumeSDK(context, jarPath, path);
                SinkLog.i(TAG, "isYoumeLoaded=" + isYoumeLoaded);
                if (isYoumeLoaded) {
                    init(context, path);
                }
                break;
        }

    }

    /**
     * An existing jar returns true at once. Otherwise youme.dat is renamed to youme.zip, which
     * consumes it, and unzipped into the youme folder, and success depends only on the jar then
     * existing.
     */
    private boolean unZipYoumeSDK() {
        String dataFolder = com.hpplay.sdk.sink.util.ContextPath.getPath("data_update");
        String publicFilePath = com.hpplay.sdk.sink.util.ContextPath.jointPath(dataFolder, SinkUtils.sdkVersion, 22524);
        String path = com.hpplay.sdk.sink.util.ContextPath.jointPath(publicFilePath, "youme");
        String jarPath = com.hpplay.sdk.sink.util.ContextPath.jointPath(path, NAME_JAR);
        File jarFile = new File(jarPath);
        if (jarFile.exists()) {
            SinkLog.i(TAG, "jarPath ,soPath is existed");
            return true;
        }
        try {
            new File(jarPath).delete();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        final String zipPath = com.hpplay.sdk.sink.util.ContextPath.jointPath(publicFilePath, "youme.dat");
        File file = new File(zipPath);
        if (!file.exists()) {
            SinkLog.i(TAG, "unZipYoumeSDK ignore, zip file not exists");
            return false;
        }
        // the .dat package is renamed to .zip and then extracted
        final String dstPath = com.hpplay.sdk.sink.util.ContextPath.jointPath(publicFilePath, "youme.zip");
        File dstFile = new File(dstPath);
        file.renameTo(dstFile);
        if (!dstFile.exists()) {
            SinkLog.i(TAG, "unZipYoumeSDK ignore, rename failed");
            return false;
        }
        BPIFileUtil.unzipFileToPath(dstPath, path);
        if (!jarFile.exists()) {
            SinkLog.i(TAG, "unZipYoumeSDK ignore, upZip failed");
            return false;
        }
        return true;
    }

    /**
     * Builds the loader only once. APIConstants.sClassLoader is the parent, and any exception
     * yields false. Because mClassLoader is assigned last, a failed call leaves the next one free
     * to retry.
     */
    private boolean loadYoumeSDK(Context context, String jarPath, String youmePath) {
        try {
            if (mClassLoader == null) {
                String pathStr = context.getFilesDir().getAbsolutePath();
                if (!ApiSupport.findClassByName("com.hpplay.sdk.sink.util.APIConstants")
                        || !ApiSupport.findFiledByName(APIConstants.class, "sClassLoader", "class dalvik.system.DexClassLoader")) {
                    SinkLog.i(TAG, "loadYoumeSDK false not support");
                    return false;
                }
                DexClassLoader classLoader = new DexClassLoader(jarPath, pathStr, youmePath, APIConstants.sClassLoader);
                Class<?> clazz = classLoader.loadClass(YOUMEIMPLCLASS);
                ISupport iSupport = (ISupport) clazz.newInstance();
                mMirrorProxy = new MirrorProxy(103, 1, classLoader);
                mMirrorProxy.setImpl(iSupport);
                mClassLoader = classLoader;
                SinkLog.i(TAG, "loadYoumeSDK success");
            }
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            SinkLog.i(TAG, "loadYoumeSDK failed");
        }
        return false;
    }

    @Override
    public void init(Context context, String path) {
        if (!isYoumeLoaded) {
            SinkLog.w(TAG, "init ignore");
            return;
        }
        String uid = Session.getInstance().uidPrefix + Session.getInstance().getUid(context);
        mMirrorProxy.init(context, path, uid);
    }

    /**
     * Stores roomID for getRoomID, starts the server for that room, then passes the app ID, access
     * token and host.
     */
    public void login(String roomID, String appID, String accessToken, String host) {
        if (!isYoumeLoaded) {
            SinkLog.w(TAG, "login ignore");
            return;
        }
        SinkLog.i(TAG, "login " + roomID);
        mRoomID = roomID;
        mMirrorProxy.startServer(roomID);
        mMirrorProxy.setCastInfo(appID, accessToken, host);
    }

    /**
     * mRoomID is not cleared, so getRoomID keeps the last room.
     */
    public void logout() {
        if (!isYoumeLoaded) {
            SinkLog.w(TAG, "logout ignore");
            return;
        }
        mMirrorProxy.stopServer();
    }

    @Override
    public void startServer(Object... obj) {
        login((String) obj[0], (String) obj[1], (String) obj[2], (String) obj[3]);
    }

    @Override
    public void startRender(MirrorPlayer mirrorPlayer, OutParameters parameters) {
        if (!isYoumeLoaded) {
            SinkLog.w(TAG, "startRender ignore");
            return;
        }
        mMirrorProxy.setMirrorPlayer(mirrorPlayer, parameters.mimeType);
        mMirrorProxy.startMirror(parameters.sessionID, parameters.mimeType);
    }

    @Override
    public void stopRender(String sessionID, int type) {
        if (!isYoumeLoaded) {
            SinkLog.w(TAG, "stopRender ignore");
            return;
        }
        mMirrorProxy.stopMirror(sessionID, type);
    }

    @Override
    public void stopServer(Object... obj) {
        logout();
    }

    @Override
    public long getFrameSize(int type) {
        if (!isYoumeLoaded) {
            SinkLog.w(TAG, "getFrameSize ignore");
            return 0;
        }
        return mMirrorProxy.getNewFrameSize(type);
    }

    @Override
    public String getRoomID() {
        if (!isYoumeLoaded) {
            SinkLog.w(TAG, "getRoomID ignore");
            return null;
        }
        return mRoomID;
    }

    @Override
    public void release() {
        if (!isYoumeLoaded) {
            return;
        }
        isYoumeLoaded = false;
        mMirrorProxy.release();
    }
}
