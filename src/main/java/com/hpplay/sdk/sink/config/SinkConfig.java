/*
 * A process-wide licence object plus a set of static build flags. create replaces the singleton on
 * every call, while getInstance lazily makes one with a null appKey if create never ran. Both are
 * synchronized, so they do not race on sInstance. isFeatureEnabled only looks up the features set,
 * which nothing here fills.
 */
package com.hpplay.sdk.sink.config;

import android.content.Context;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.HashSet;
import java.util.Set;

/**
 * The per-appKey feature licence of the private options and actions, and the build flavour flags.
 * Features are granted only by licence data for the appKey; none ships with this build, so
 * isFeatureEnabled answers false for every id. The flags below describe a plain SDK build (not the
 * vendor's own apk) and all stay false unless set at run time.
 */
public class SinkConfig {
    private static final String TAG = "SinkConfig";
    /**
     * Replaced on every create; a caller still holding an older instance keeps using it.
     */
    private static SinkConfig sInstance;

    public static boolean isApk;
    public static boolean IS_APK;
    public static boolean isApkBuild;
    public static boolean isApkMode;
    public static boolean apkVerEnabled;
    public static boolean enableApkVersion;
    public static boolean IS_VENDOR_APP;
    public static boolean isLeboApp;
    public static boolean leboApp;
    public static boolean APP_FLAG;
    public static boolean isEnterpriseAuth;
    public static boolean reportEnabled;
    public static boolean logEnabled;
    public static boolean testChannel;
    public static boolean isTestChannel;
    public static boolean avitScreenSwitch;
    public static boolean timeoutLaunch;
    public static boolean hisenseMode;
    public static boolean screensaverBlocked;
    public static boolean useMacAsDeviceId;
    public static boolean wakeupDisabled;
    public static boolean chFeatureEnabled;
    public static boolean chFeatureExtra;

    private final String appKey;
    /**
     * Feature ids granted by the licence. The set starts empty and no method adds to it, so every
     * lookup is false.
     */
    private final Set<Integer> features = new HashSet<>();

    private SinkConfig(String appKey) {
        this.appKey = appKey;
    }

    /**
     * The licence of appKey. No licence data is available here, so it grants no feature.
     */
    public static synchronized SinkConfig create(Context context, String appKey) {
        // There is no reuse: each call builds a fresh licence, even for the same appKey.
        sInstance = new SinkConfig(appKey);
        SinkLog.i(TAG, "create, no licence data for appKey " + appKey);
        return sInstance;
    }

    /**
     * The licence made by create, or an empty one before that.
     */
    public static synchronized SinkConfig getInstance() {
        if (sInstance == null) {
            // Built with no appKey, so callers that run before create still get an object rather
            // than null.
            sInstance = new SinkConfig(null);
        }
        return sInstance;
    }

    public boolean isFeatureEnabled(int id) {
        return features.contains(id);
    }
}
