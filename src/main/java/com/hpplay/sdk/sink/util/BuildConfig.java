package com.hpplay.sdk.sink.util;

public class BuildConfig {
    public static final String mVersion = "6.0.28";
    public static final int mVersionInt = 60028;
    public static final int mFeatures = 0xdf;

    public static final String APP_ID = "1001";
    public static final String APP_ID_LEBOAPK = "1002";

    // 渠道信息
    public static String sChannel = "lecast";
    public static String sAPKChannel = "";

    // 版本信息
    public static String sBUVersionName;
    public static int sBUVersion = -1;
}
