/*
 * Loads the native lelink library once per process and picks the file in a fixed order. First
 * comes liblelink.so in the given or home path. Next comes an updated copy under the data update
 * folder, used only if its MD5 matches config.dat. Otherwise the default lib path is used. If the
 * chosen file fails to load, System.loadLibrary is tried next. loadSo also stores homePath, so
 * isSoMatchingMd5 returns false until loadSo has run.
 */
package com.hpplay.sdk.sink.service;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.sink.nativeloader.LibLoader;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.BuildConfigSupport;
import com.hpplay.sdk.sink.upgrade.support.ContextPath;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.BPIFileUtil;

import java.io.File;
import java.util.HashMap;

public class SoLoader {
    private static final String logTag = "LelinkLoader";
    private static final String defaultSoPath = ContextPath.jointPath(ContextPath.getPath("lib"), "liblelink.so");
    private static boolean soLoaded = false;
    private static String homePath = null;

    /**
     * check whether the md5 of newSo matches the md5 configured for soKey
     */
    public static boolean isSoMatchingMd5(String newSo, String soKey) {
        if (null == homePath) {
            SinkLog.i(logTag, "isSoMatchingMd5 ignore, invalid HOME_PATH");
            return false;
        }
        HashMap<String, String> configs = BPIFileUtil.readConfig(ContextPath.jointPath(homePath, "config.dat"));
        if (null == configs || configs.size() == 0) {
            SinkLog.w(logTag, "error, no config file found");
            return false;
        }
        String newSoMd5 = BPIFileUtil.getMd5ByFile(newSo);
        SinkLog.i(logTag, "isSoMatchingMd5 configs:" +
                configs.toString() + ", newSoMd5:" + newSoMd5);
        // Needs a non-empty file MD5, a non-empty config entry for soKey and a case-insensitive
        // match between them; if any of these is missing, the result is false.
        if (!TextUtils.isEmpty(newSoMd5) && !TextUtils.isEmpty(configs.get(soKey)) && TextUtils.equals(newSoMd5.toLowerCase(), configs.get(soKey).toLowerCase())) {
            return true;
        } else {
            SinkLog.w(logTag, "error, wrong MD5");
            return false;
        }
    }

    public static void loadSo(String homePath, String liblelink_path, Context context) {
        if (!soLoaded) {
            // The flag is set before any loading starts, so a later call returns at once even when
            // this load failed.
            soLoaded = true;
            SoLoader.homePath = homePath;
            String loadFile;
            // A non-null explicit library path takes the place of homePath for resolution. The
            // static homePath is still set from the first argument either way.
            loadFile = resolveSoPath(liblelink_path != null ? liblelink_path : homePath);

            SinkLog.i(logTag, "loadSo BU_VERSION_CODE:" + BuildConfigSupport.getBuVersionCode() + ", PackageName:" + context.getPackageName() +
                    ",loadFile" + loadFile);

            boolean loaded = LibLoader.loadSo(loadFile, context, "lelink");
            if (!loaded) {
                SinkLog.i(logTag, "loadSo load lelink so failed, try load system library");
                try {
                    System.loadLibrary("lelink");
                    SinkLog.i(logTag, "System.loadLibrary liblelink.so success");
                } catch (Exception e) {
                    SinkLog.w(logTag, e);
                } catch (UnsatisfiedLinkError e) {
                    SinkLog.w(logTag, e);
                }
            }
            // The name of the loaded file's parent folder sets Session.logLevel, so
            // ".../123/liblelink.so" gives 123. A non-numeric folder name makes Integer.valueOf
            // throw, and the build version code is used instead.
            String soLevel = (new File(loadFile)).getParentFile().getName();
            try {
                Session.logLevel = Integer.valueOf(soLevel);
            } catch (Exception e) {
                SinkLog.i(logTag, "load so from assets " + e);
                Session.logLevel = BuildConfigSupport.getBuVersionCode();
            }
        }
    }


    /**
     * homePath here is the parameter, which may be the explicit library path rather than the
     * static field.
     */
    private static String resolveSoPath(String homePath) {
        String path;
        //1、检查homePath中的so是否存在
        path = ContextPath.jointPath(homePath, "liblelink.so");
        if (new File(path).exists()) {
            SinkLog.i(logTag, "so exist");
        } else {
            //2、检查data目录下的so是否存在
            path = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, BuildConfigSupport.getBuVersionCode(),
                    "liblelink.so");
            if (new File(path).exists()) {
                //2.1 检查MD5是否和配置一致
                HashMap<String, String> configs = BPIFileUtil.readConfig(ContextPath.jointPath(homePath, "config.dat"));
                if (null != configs && configs.size() != 0) {
                    String newSoMd5 = BPIFileUtil.getMd5ByFile(path);
                    if (!TextUtils.isEmpty(newSoMd5) && TextUtils.equals(newSoMd5, configs.get("liblelink.so"))) {
                        // On a match the versioned data folder is passed to copyDirectory. The
                        // path is rewritten only when it lies under the sdcard update home, and
                        // then it points at the same file name directly in the data update home.
                        BPIFileUtil.copyDirectory(ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, Integer.valueOf(BuildConfigSupport.getBuVersionCode())));
                        if (path.contains(BPIFileUtil.UPDATE_API_HOME_PATH_IN_SDCARD)) {
                            String soName = new File(path).getName();
                            path = ContextPath.jointPath(BPIFileUtil.UPDATE_API_HOME_PATH_IN_DATA, soName);
                        }
                    } else {
                        path = defaultSoPath;
                        SinkLog.w(logTag, "error, wrong MD5");
                    }
                } else {
                    path = defaultSoPath;
                    SinkLog.w(logTag, "error, no config file found");
                }
            } else {
                //3、都不存在时使用默认路径下的so
                path = defaultSoPath;
                SinkLog.i(logTag, "no external so file found");
            }
        }
        return path;
    }

}
