package com.hpplay.happyplay.awxm.api;

/**
 * The business module's build constants, read by name through upgrade.support.BuildConfigSupport.
 * The module's version is the one ModuleLoader loads (data_update/60028/22524) and the native
 * library reports.
 */
public final class BuildConfig {
    public static final int BU_VERSION_CODE = 22524;
}
