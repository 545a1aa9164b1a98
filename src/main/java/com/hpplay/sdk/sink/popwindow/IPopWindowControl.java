/*
 * Controls a pop-up window: it resizes the window and starts or stops one session's mirror view
 * inside a given FrameLayout.
 */
package com.hpplay.sdk.sink.popwindow;

import android.content.Context;
import android.widget.FrameLayout;

public interface IPopWindowControl {

    /**
     * update window size
     */
    void updateSize(int width, int height);

    void loadMirror(String sessionID, Context context, FrameLayout frameLayout);

    void stopMirror(String sessionID, Context context, FrameLayout frameLayout);
}
