/*
 * Entry points that start one session's video, photo, audio or mirror display inside a
 * caller-supplied FrameLayout. Video and mirror also take a Surface to render onto.
 */
package com.hpplay.sdk.sink.multiple;

import android.content.Context;
import android.view.Surface;
import android.widget.FrameLayout;

public interface IMultipleLoader {
    public void loadVideo(String sessionID, Context context, Surface surface, FrameLayout frameLayout);

    public void loadPhoto(String sessionID, Context context, FrameLayout frameLayout);

    public void loadAudio(String sessionID, Context appContext, FrameLayout audioView);

    public void loadMirror(String sessionID, Context context, Surface serface, FrameLayout frameLayout);
}
