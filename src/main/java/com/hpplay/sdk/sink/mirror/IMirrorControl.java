/*
 * Declares the operations a screen-mirroring back end exposes: loading and init with an app ID,
 * starting and stopping a server, starting and stopping rendering into a MirrorPlayer by session
 * and stamp, frame-size and room-ID queries, and release.
 */
package com.hpplay.sdk.sink.mirror;

import android.content.Context;

import com.hpplay.sdk.sink.player.MirrorPlayer;
import com.hpplay.sdk.sink.protocol.OutParameters;

public interface IMirrorControl {

    void init(Context context, String appID);

    void load(Context context);

    void startServer(Object... args);

    void stopServer(Object... args);

    void startRender(MirrorPlayer mPlayer, OutParameters mediaAssets);

    void stopRender(String sessionID, int stamp);

    long getFrameSize(int stamp);

    void release();

    String getRoomID();
}
