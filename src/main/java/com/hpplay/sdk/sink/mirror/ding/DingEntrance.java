/*
 * Loads a mirror implementation packed as a jar inside a ding.dat archive, extracting it under the
 * update data folder and copying the archive from assets when needed. It loads the jar with a
 * DexClassLoader and wraps the resulting ISupport in a MirrorProxy, and the IMirrorControl calls
 * are forwarded to that proxy. isLoaded records whether loading succeeded, and most methods return
 * early while it is false. enterDingModel and quitDingModel flip the static mode flag and restart
 * both the ServerTaskManager server and this module's own server.
 */
package com.hpplay.sdk.sink.mirror.ding;

import android.content.Context;

import com.hpplay.sdk.sink.config.DeviceFeature;
import com.hpplay.sdk.sink.feature.IDingServerCallback;
import com.hpplay.sdk.sink.mirror.IMirrorControl;
import com.hpplay.sdk.sink.mirror.MirrorProxy;
import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.ApiSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.APIConstants;
import com.hpplay.sdk.sink.util.BPIFileUtil;
import com.hpplay.sdk.sink.util.SinkUtils;
import com.hpplay.support.ISupport;

import dalvik.system.DexClassLoader;

import java.io.File;

public class DingEntrance implements IMirrorControl {
    private static final String TAG = "DingEntrance";
    private static final String NAME_JAR = "hpplay-ding-dex.jar";
    private static final String IMPLCLASS = "com.hpplay.sdk.sink.mirror.ding.DingImpl";
    /**
     * Set by loadDing and cleared by release; enter/quit, init, getCastCode, startRender,
     * stopRender and release check it.
     */
    private boolean isLoaded = false;
    /**
     * Once set, loadDingSDK skips loading and reports success.
     */
    private DexClassLoader mClassLoader = null;
    private MirrorProxy mMirrorProxy;
    private IDingServerCallback mServerCallback = null;
    public static boolean isEnableDingModel = false; // 是否处于钉钉模式
    public DingEntrance() {
    }

    /**
     * Returns -1 and changes nothing when not loaded, otherwise 0. The flag is set before the
     * restart, so code run during the restart that reads the static flag sees the mode as on.
     */
    public int enterDingModel() {
        SinkLog.i(TAG, "enterDingModel " + isLoaded);
        if (!isLoaded) {
            return -1;
        }
        isEnableDingModel = true;
        ServerTaskManager.getInstance().stopServer();
        ServerTaskManager.getInstance().startServer();
        startServer();
        return 0;
    }

    /**
     * Clears the flag before restarting ServerTaskManager, then stops this module's server;
     * returns -1 if not loaded.
     */
    public int quitDingModel() {
        SinkLog.i(TAG, "quitDingModel " + isLoaded);
        if (!isLoaded) {
            return -1;
        }
        isEnableDingModel = false;
        ServerTaskManager.getInstance().stopServer();
        ServerTaskManager.getInstance().startServer();
        stopServer();
        return 0;
    }

    @Override
    public void load(Context context) {
        loadDing(context);
    }

    /**
     * On devices without Android mirror support it leaves isLoaded false and stops. Otherwise it
     * makes sure the jar is extracted, loads it, initializes the proxy with the extraction folder
     * and reports the result to mServerCallback.
     */
    public void loadDing(Context context) {
        if (!DeviceFeature.isAndroidMirrorSupported()) {
            SinkLog.i(TAG, "init loadDing ignore, device nonsupport mirror");
            isLoaded = false;
            return;
        }
        SinkLog.i(TAG, "init loadDing 0");
        String dataFolder = ContextPath.getPath("data_update");
        String publicFilePath = ContextPath.jointPath(dataFolder, SinkUtils.sdkVersion, 22524);
        final String zipPath = ContextPath.jointPath(publicFilePath, "ding.dat");
        // The lock is the class object, so loads from any instance cannot extract at the same
        // time. The first unZipSDK uses what is already on disk, and only if it fails is ding.dat
        // copied from assets for one retry. If the retry fails, the method returns without
        // changing isLoaded or notifying the callback.
        synchronized (DingEntrance.class) {
            if (!unZipSDK(context)) {
                BPIFileUtil.assetsFile2dataNoPrint(context, zipPath, "ding.dat");
            }
            if (!unZipSDK(context)) {
                return;
            }
        }
        String path = ContextPath.jointPath(publicFilePath, "ding");
        final String jarPath = ContextPath.jointPath(path, NAME_JAR);
        isLoaded = loadDingSDK(context, jarPath, path);
        SinkLog.i(TAG, "isLoaded=" + isLoaded);
        if (isLoaded) {
            init(context, path);
        }
        if (mServerCallback != null) {
            mServerCallback.onLoaded(isLoaded);
        }
    }

    /**
     * Success depends only on the jar existing afterwards. For example, on a first run with
     * nothing on disk it returns false; after loadDing copies ding.dat, the next call renames and
     * unzips it and returns true. Later calls return true at once. Its util.ContextPath paths must
     * resolve to the same folders that loadDing builds.
     */
    private boolean unZipSDK(Context context) {
        String dataFolder = com.hpplay.sdk.sink.util.ContextPath.getPath("data_update");
        String publicFilePath = com.hpplay.sdk.sink.util.ContextPath.jointPath(dataFolder, SinkUtils.sdkVersion, 22524);
        String path = com.hpplay.sdk.sink.util.ContextPath.jointPath(publicFilePath, "ding");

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
        final String zipPath = ContextPath.jointPath(publicFilePath, "ding.dat");
        File file = new File(zipPath);
        if (!file.exists()) {
            SinkLog.i(TAG, "unZipSDK ignore, zip file not exists");
            return false;
        }
        // the .dat package is renamed to .zip and then extracted
        final String dstPath = ContextPath.jointPath(publicFilePath, "ding.zip");
        File dstFile = new File(dstPath);
        // A successful rename consumes ding.dat, so any later extraction needs a fresh copy from
        // assets.
        file.renameTo(dstFile);
        if (!dstFile.exists()) {
            SinkLog.i(TAG, "unZipSDK ignore, rename failed");
            return false;
        }
        BPIFileUtil.unzipFileToPath(dstPath, path);
        if (!jarFile.exists()) {
            SinkLog.i(TAG, "unZipSDK ignore, upZip failed");
            return false;
        }
        return true;
    }

    /**
     * Needs the host's APIConstants to expose a DexClassLoader field named sClassLoader, which
     * serves as the parent loader. If it is missing, or if loading, instantiating or casting the
     * implementation throws, the result is false.
     */
    private boolean loadDingSDK(Context context, String jarPath, String path) {
        try {
            if (mClassLoader == null) {
                String pathStr = context.getFilesDir().getAbsolutePath();
                if (!ApiSupport.findClassByName("com.hpplay.sdk.sink.util.APIConstants")
                        || !ApiSupport.findFiledByName(APIConstants.class, "sClassLoader", "class dalvik.system.DexClassLoader")) {
                    SinkLog.i(TAG, "loadSDK false not support");
                    return false;
                }
                // The jar is the dex path, the app files directory receives the optimized output,
                // and the extraction folder is searched for native libraries.
                DexClassLoader classLoader = new DexClassLoader(jarPath, pathStr, path, APIConstants.sClassLoader);
                Class<?> clazz = classLoader.loadClass(IMPLCLASS);
                ISupport iSupport = (ISupport) clazz.newInstance();
                mMirrorProxy = new MirrorProxy(104, 2, classLoader);
                mMirrorProxy.setImpl(iSupport);
                // Assigned last, so a failure above leaves it null and the next call tries again.
                mClassLoader = classLoader;
                SinkLog.i(TAG, "loadSDK success");
            }
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            SinkLog.i(TAG, "loadSDK failed");
        }
        return false;
    }

    @Override
    public void init(Context context, String path) {
        if (!isLoaded) {
            SinkLog.w(TAG, "init ignore");
            return;
        }
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "init ignore 2");
            return;
        }
        SinkLog.i(TAG, "init");
        mMirrorProxy.init(context, path);
    }

    @Override
    public void startServer(Object... obj) {
        mMirrorProxy.startServer(obj);
    }

    /**
     * Set before loadDing to receive onLoaded.
     */
    public void setServerCallback(IDingServerCallback serverCallback) {
        mServerCallback = serverCallback;
    }

    public IDingServerCallback getDingServerCallback() {
        return mServerCallback;
    }

    public String getCastCode() {
        if (!isLoaded) {
            SinkLog.w(TAG, "getCastCode ignore");
            return null;
        }
        return mMirrorProxy.getCastCode();
    }

    @Override
    public void startRender(MirrorPlayer mirrorPlayer, OutParameters parameters) {
        if (!isLoaded) {
            SinkLog.w(TAG, "startRender ignore");
            return;
        }
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "startRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "startRender");
        mMirrorProxy.setMirrorPlayer(mirrorPlayer, parameters.mimeType);
        mMirrorProxy.startMirror(parameters.sessionID, parameters.mimeType);
    }

    @Override
    public void stopRender(String sessionID, int type) {
        if (!isLoaded) {
            SinkLog.w(TAG, "stopRender ignore");
            return;
        }
        if (mMirrorProxy == null) {
            SinkLog.w(TAG, "stopRender ignore 2");
            return;
        }
        SinkLog.i(TAG, "stopRender");
        mMirrorProxy.stopMirror(sessionID, type);
    }

    @Override
    public void stopServer(Object... obj) {
        mMirrorProxy.stopServer(obj);
    }

    @Override
    public long getFrameSize(int type) {
        return mMirrorProxy.getNewFrameSize(type);
    }

    @Override
    public String getRoomID() {
        return null;
    }

    @Override
    public void release() {
        if (!isLoaded) {
            return;
        }
        if (mMirrorProxy == null) {
            return;
        }
        SinkLog.i(TAG, "release");
        isLoaded = false;
        mMirrorProxy.release();
    }
}
