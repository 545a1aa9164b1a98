/*
 * Treats a key press as a short click only if DOWN precedes UP and duration is under 1000, so 999
 * passes and 1000 fails.
 */
package com.mitara.boston.base.switchers

import android.view.KeyEvent

private const val SHORT_CLICK_MAX_GAP = 1000
fun isShortClickKeyEvent(
    firstAction: Int,
    secondAction: Int,
    duration: Long
): Boolean = firstAction == KeyEvent.ACTION_DOWN
        && secondAction == KeyEvent.ACTION_UP
        && duration < SHORT_CLICK_MAX_GAP
/**
 * 支持开启混合模式的版本号
 */
val SUPPORT_MIX_MODE_VERSION = arrayOf(1, 2)
