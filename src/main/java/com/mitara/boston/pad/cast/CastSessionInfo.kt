/*
 * Holds one cast surface's state: an optional session key, its SurfaceView and FrameLayout, and a
 * size that stays zero until set.
 */
package com.mitara.boston.pad.cast

import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout

data class CastSessionInfo(
    var sessionKey: String? = null,
    var surfaceView: SurfaceView,
    var surfaceLayout: FrameLayout,
    var surfaceWidth: Int = 0,
    var surfaceHeight: Int = 0,
) {
    fun isSameSession(holder: SurfaceHolder): Boolean {
        return surfaceView.holder == holder
    }
}
