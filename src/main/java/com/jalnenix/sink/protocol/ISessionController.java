/*
 * Per-session control surface addressed by key: queries read playback state, commands return int
 * status codes, and setSessionCallback registers the listener that receives events for that key.
 */
package com.jalnenix.sink.protocol;

import android.content.Context;
import android.os.Bundle;
import android.view.InputEvent;
import android.view.Surface;
import android.widget.FrameLayout;

public interface ISessionController {
    SessionInfo getSessionInfo(String key);
    boolean isMute(String key);
    int getDuration(String key);
    int getPosition(String key);
    int getVolume(String key);
    int adjustVolume(String key, boolean raise);
    int setVolume(String key, int volume);
    int muteAudio(String key, boolean mute);
    int play(String key);
    int pause(String key);
    int stop(String key);
    int seek(String key, int position);
    void setSessionCallback(String key, ISessionCallback sessionCallback);
    void setSurface(String key, Surface surface);
    void setSurfaceProp(String key, Bundle prop);
    /**
     * Backends that don't forward input inherit this default, which drops the event and reports 0.
     */
    default int sendEvent(String key, InputEvent event) { return 0;};
    default void setActivityContext(String key, Context context) {};
    default void setDebugLogListener() {};
    default void setFrameLayout(String key, FrameLayout layout) {};
}
