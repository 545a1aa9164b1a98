/*
 * Lifecycle contract for one cast protocol backend: set the context, sync mode, render mode and
 * container first, then call startService; stopService tears it down, and getSessionController
 * exposes per-session control. The three default methods let backends ignore settings they don't
 * support.
 */
package com.jalnenix.sink.protocol;

import android.content.Context;
import android.widget.FrameLayout;

public interface ICastService {
    void setContext(Context context);
    // 设置音画同步模式
    default void setAVSyncType(int AVSyncType) {};
    // 设置渲染模式
    default void setRenderMode(int renderMode) {};
    // 设置容器，模式是FrameLayout
    default void setFrameLayout(FrameLayout container) {};

    void setAppIdAndSecret(String appId, String secret);
    void setMaxFps(int maxFps);
    void restartServer();
    void setEnableDirect(boolean enable);
    void setCastCallback(ICastCallback castCallback);
    int startService(String key);
    int stopService();
    ISessionController getSessionController();
    int disconnect(String key);
}
