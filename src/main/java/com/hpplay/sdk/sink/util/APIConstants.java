/*
 * Process-wide static slots holding a log callback and a dex class loader.
 */
package com.hpplay.sdk.sink.util;

import com.hpplay.sdk.sink.feature.ILogCallback;

import dalvik.system.DexClassLoader;

public class APIConstants {
    public static ILogCallback sLogCallback;
    public static DexClassLoader sClassLoader;
}
