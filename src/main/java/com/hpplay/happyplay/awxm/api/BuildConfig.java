package com.hpplay.happyplay.awxm.api;

/**
 * The business module's build constants, read by name through upgrade.support.BuildConfigSupport.
 * Its versions are the ones ModuleLoader loads (data_update/60028/22524): the API's and the
 * module's, which the native library reports too.
 */
public final class BuildConfig {
    public static final int VERSION_CODE = 60028;
    public static final int BU_VERSION_CODE = 22524;
}
