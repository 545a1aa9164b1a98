/*
 * Reads build settings by reflection from whichever configuration class is present, preferring the
 * named BuildConfig class and falling back to a legacy class whose fields have one-letter names.
 * Each getter checks its static cache first. It then asks ApiSupport whether a class exists and
 * for a field's value as a string, and converts and stores the result. A getter whose cache still
 * holds its unset marker (empty string, 0 or -1) looks up again on the next call, so some values
 * are fetched once and others are retried until found. Legacy lookups depend on the legacy class's
 * field order and probe field names letter by letter.
 */
package com.hpplay.sdk.sink.upgrade.support;

import android.text.TextUtils;

public final class BuildConfigSupport {
    private static final String TAG = "BuildConfigSupport";

    private static final String LEGACY_CONFIG_CLASS = "com.hpplay.happyplay.a.a.a";
    private static final String BUILD_CONFIG_CLASS = "com.hpplay.happyplay.awxm.api.BuildConfig";
    private static String BUILD_CONFIG_PACKAGE = "com.hpplay.happyplay.awxm.api";

    /**
     * Only ever set to true; nothing resets it.
     */
    private static boolean debug = false;
    private static String buildType = "";
    private static String flavor = "";
    private static int versionCode = 0;
    private static String versionName = "";
    private static String authDomain = "";
    private static int buVersionCode = 0;
    private static String buVersionName = "";
    /**
     * -1 means not looked up yet; the feature getters overwrite it with a default before their
     * lookup.
     */
    private static int featureDlnaValidModel = -1;
    private static int featureIsFreeMode = -1;
    private static int featureIsConference = -1;
    private static String featureMd5 = "";


    /**
     * BuildConfig.DEBUG
     */
    public static boolean isDebug() {
        // Unlike the other getters there is no cache check, so the reflection runs on every call.
        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "DEBUG", "boolean");
        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "a", "boolean");
        }

        // Only a case-insensitive "true" sets the flag; null, "false" or any other text leaves the
        // previous value.
        if (valueByFieldName != null && valueByFieldName.equalsIgnoreCase("true")) {
            debug = true;
        }
        SinkLog.i(TAG, "isDEBUG DEBUG:" + debug);
        return debug;
    }

    /**
     * BuildConfig.BUILD_TYPE
     */
    public static String getBuildType() {
        if (!TextUtils.isEmpty(buildType)) {
            return buildType;
        } else {
            String valueByFieldName = null;
            if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
                valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "BUILD_TYPE", ApiSupport.TYPE_STRING);
            } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
                valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "c", ApiSupport.TYPE_STRING);
            }
            // Anything other than a case-insensitive "debug", including a missing field, is stored
            // as "release". The cached result is never empty, so the lookup runs only on the first
            // call.
            if (valueByFieldName != null && valueByFieldName.equalsIgnoreCase("debug")) {
                buildType = valueByFieldName;
            } else {
                buildType = "release";
            }
            SinkLog.i(TAG, "getBuildType BUILD_TYPE:" + buildType);
            return buildType;
        }
    }

    /**
     * BuildConfig.FLAVOR
     */
    public static String getFlavor() {
        if (!TextUtils.isEmpty(flavor)) {
            return flavor;
        }

        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FLAVOR", ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "d", ApiSupport.TYPE_STRING);
        }
        // A null result leaves flavor empty, so the next call repeats the lookup.
        if (valueByFieldName != null) {
            flavor = valueByFieldName;
        }
        SinkLog.i(TAG, "getFLAVOR FLAVOR:" + flavor);
        return flavor;
    }

    /**
     * BuildConfig.VERSION_CODE
     */
    public static int getVersionCode() {
        // 0 is the unset marker. A missing field or a value that fails to parse leaves 0, and the
        // next call tries again.
        if (versionCode != 0) {
            return versionCode;
        }

        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "VERSION_CODE", "int");
        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "e", "int");
        }
        if (valueByFieldName != null) {
            try {
                versionCode = Integer.valueOf(valueByFieldName);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getVersionCode VERSION_CODE:" + versionCode);
        return versionCode;
    }

    /**
     * BuildConfig.VERSION_NAME
     */
    public static String getVersionName() {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }

        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "VERSION_NAME", ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "f", ApiSupport.TYPE_STRING);
        }
        if (valueByFieldName != null) {
            versionName = valueByFieldName;
        }
        SinkLog.i(TAG, "getVersionName VERSION_NAME:" + versionName);
        return versionName;
    }

    /**
     * BuildConfig.AUTH_DOMAIN
     */
    private static String defaultAuthDomain = "http://sdkauth.castsink.example/Author/TVAuthor/?";

    public static String getAuthDomain() {
        if (!TextUtils.isEmpty(authDomain)) {
            return authDomain;
        } else {
            // The default is cached before the lookup, so even when no field is found, later calls
            // return it without another lookup.
            authDomain = defaultAuthDomain;
        }

        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "AUTH_DOMAIN", ApiSupport.TYPE_STRING);
        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            // Subtracts the six fields that come before g; for example, a class with 10 fields
            // gives length 4 and probes g, h, i and j.
            int length = ApiSupport.getFieldsLengthFrom(LEGACY_CONFIG_CLASS) - 6;
            // legacy fields are single letters starting at 'g'
            for (int i = 0; i < length; i++) {
                valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS,
                        "" + (char) (i + 103), ApiSupport.TYPE_STRING);
                if (valueByFieldName != null && valueByFieldName.contains("http://")) {
                    break;
                }
            }
        }
        if (valueByFieldName != null && valueByFieldName.contains("http://")) {
            authDomain = valueByFieldName;
        }
        SinkLog.i(TAG, "getAuthDomain AUTH_DOMAIN:" + authDomain);
        return authDomain;
    }

    /**
     * BuildConfig.BU_VERSION_CODE
     */
    public static int getBuVersionCode() {
        if (buVersionCode != 0) {
            return buVersionCode;
        }

        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            // A null or non-numeric value makes Integer.valueOf throw. The exception is logged and
            // buVersionCode stays 0, so the next call retries.
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "BU_VERSION_CODE", "int");
            try {
                buVersionCode = Integer.valueOf(valueByFieldName);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }

        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            // Uses the same field window as getAuthDomain, but each field is read as an int, and
            // the first one that parses to a value from 101 to 99998 wins.
            int length = ApiSupport.getFieldsLengthFrom(LEGACY_CONFIG_CLASS) - 6;
            // legacy fields are single letters starting at 'g'
            for (int i = 0; i < length; i++) {
                valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS,
                        "" + (char) (i + 103), "int");
                if (valueByFieldName != null) {
                    try {
                        buVersionCode = Integer.valueOf(valueByFieldName);
                    } catch (Exception e) {
                        SinkLog.w(TAG, e);
                    }
                    // Out-of-range values still overwrite buVersionCode. With fields g=1 and
                    // h=2050, 1 is stored and rejected, then 2050 is returned. If no value is in
                    // range, the last parsed one is returned and, when nonzero, cached.
                    if (buVersionCode > 100 && buVersionCode < 99999) {
                        SinkLog.i(TAG, "getBuVersionCode BU_VERSION_CODE:" + buVersionCode);
                        return buVersionCode;
                    }
                }
            }
        }
        SinkLog.i(TAG, "getBuVersionCode BU_VERSION_CODE: " + buVersionCode);
        return buVersionCode;
    }

    /**
     * BuildConfig.BU_VERSION_NAME
     */
    public static String getBuVersionName() {
        if (!TextUtils.isEmpty(buVersionName)) {
            return buVersionName;
        }

        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "BU_VERSION_NAME", ApiSupport.TYPE_STRING);
            // Stored even when null. TextUtils.isEmpty treats null as empty, so a missing field
            // brings another lookup on the next call.
            buVersionName = valueByFieldName;
        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            // The window starts one field later than in the auth domain and BU code scans, at h,
            // so seven fields are skipped.
            int length = ApiSupport.getFieldsLengthFrom(LEGACY_CONFIG_CLASS) - 7;
            // legacy fields are single letters starting at 'h'
            for (int i = 0; i < length; i++) {
                valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS,
                        "" + (char) (i + 104), ApiSupport.TYPE_STRING);
                // The first non-null string is taken without checking its content.
                if (valueByFieldName != null) {
                    buVersionName = valueByFieldName;
                    break;
                }
            }
        }
        SinkLog.i(TAG, "getBuVersionName BU_VERSION_NAME:" + buVersionName);
        return buVersionName;
    }


    /**
     * BuildConfig.FEATURE_DLNA_VALID_MODEL
     */
    public static int getFeatureDlnaValidModel() {
        if (featureDlnaValidModel != -1) {
            return featureDlnaValidModel;
        } else {
            // Default 1 is cached before the lookup, so the reflection runs once and a missing or
            // unparsable field yields 1.
            featureDlnaValidModel = 1;
        }

        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_DLNA_VALID_MODEL", "int");
        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            // In the legacy class, i is read first and j only if i yields null.
            valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "i", "int");
            if (valueByFieldName == null) {
                valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "j", "int");
            }
        }

        if (valueByFieldName != null) {
            try {
                featureDlnaValidModel = Integer.valueOf(valueByFieldName);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        SinkLog.i(TAG, "getFeatureDlnaValidModel FEATURE_DLNA_VALID_MODEL:" + featureDlnaValidModel);
        return featureDlnaValidModel;
    }

    /**
     * BuildConfig.FEATURE_IS_FREE_MODE
     */
    public static int getFeatureIsFreeMode() {
        if (featureIsFreeMode != -1) {
            return featureIsFreeMode;
        } else {
            // Same scheme as above: default 1 is cached first, so the lookup happens once.
            featureIsFreeMode = 1;
        }

        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_IS_FREE_MODE", "int");
        } else if (ApiSupport.findClassByName(LEGACY_CONFIG_CLASS)) {
            // The legacy j field is read as a boolean here; k is read as an int if j yields null.
            valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "j", "boolean");
            if (valueByFieldName == null) {
                valueByFieldName = ApiSupport.getValueByName(LEGACY_CONFIG_CLASS, "k", "int");
            }
        }

        if (valueByFieldName != null) {
            // "false" maps to 0 and "true" to 1; other text is parsed as a number, so "2" gives 2,
            // while unparsable text keeps the default 1.
            if (valueByFieldName.equalsIgnoreCase("false")) {
                featureIsFreeMode = 0;
            } else if (valueByFieldName.equalsIgnoreCase("true")) {
                featureIsFreeMode = 1;
            } else {
                try {
                    featureIsFreeMode = Integer.valueOf(valueByFieldName);
                } catch (Exception e) {
                    SinkLog.w(TAG, e);
                }
            }
        }
        SinkLog.i(TAG, "getFeatureIsFreeMode FEATURE_IS_FREE_MODE:" + featureIsFreeMode);
        return featureIsFreeMode;
    }

    /**
     * BuildConfig.FEATURE_IS_CONFERENCE
     */
    public static int getFeatureIsConference() {
        if (featureIsConference != -1) {
            return featureIsConference;
        } else {
            // Defaults to 0. Unlike the other feature getters, it has no legacy fallback and
            // writes no log line.
            featureIsConference = 0;
        }
        String valueByFieldName = null;
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_IS_CONFERENCE", "int");
        }

        if (valueByFieldName != null) {
            try {
                featureIsConference = Integer.valueOf(valueByFieldName);
            } catch (Exception e) {
                SinkLog.w(TAG, e);
            }
        }
        return featureIsConference;
    }

    /**
     * BuildConfig.FEATURE_MD5
     */
    public static String getFeatureMd5() {
        if (!TextUtils.isEmpty(featureMd5)) {
            return featureMd5;
        }

        String valueByFieldName = null;
        // Only the BuildConfig class is consulted, and an empty result is looked up again on each
        // call.
        if (ApiSupport.findClassByName(BUILD_CONFIG_CLASS)) {
            valueByFieldName = ApiSupport.getValueByName(BUILD_CONFIG_CLASS, "FEATURE_MD5", ApiSupport.TYPE_STRING);
        }
        if (valueByFieldName != null) {
            featureMd5 = valueByFieldName;
        }
        SinkLog.i(TAG, "getFeatureMd5 FEATURE_MD5:" + featureMd5);
        return featureMd5;
    }
}
