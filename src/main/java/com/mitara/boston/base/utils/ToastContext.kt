/*
 * Subclasses must supply both Contexts as read-only properties; the class holds no state.
 */
package com.mitara.boston.base.utils

import android.content.Context

/**
 * 提供手机和TNT两种显示位置所用的Context
 */
abstract class ToastContext {
    abstract val context: Context
    abstract val tntContext: Context
}
