/*
 * Single callback that receives a Surface once one has been created.
 */
package com.jalnenix.sink.protocol.lebo;

import android.view.Surface;

public interface ISurfaceListener {
    void onSurfaceCreated(Surface surface);
}
