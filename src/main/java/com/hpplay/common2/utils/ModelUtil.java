/*
 * Returns the model name straight from Build.MODEL, with no trimming or mapping.
 */
package com.hpplay.common2.utils;

import android.os.Build;

/**
 * Device model name as reported to the cloud.
 */
public class ModelUtil {
    public static String getMode() {
        return Build.MODEL;
    }
}
