/*
 * Contract for a pluggable playback overlay. It builds its own view and loading dialog from a
 * PlayInfo, then receives player lifecycle, buffering, video-size and key events.
 */
package com.hpplay.sdk.sink.feature.mediacontroller;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.hpplay.sdk.sink.playercontrol.PlayInfo;

public interface IMediaController {
    View onCreateView(Context context, PlayInfo playInfo);

    Dialog onCreateLoading(Context context, PlayInfo playInfo);

    void onPrepare();

    void onPrepared(int duration);

    void onStartBuffering();

    void onStopBuffering();

    void onStop();

    void onStart();

    void onPause();

    void onVideoSizeChange(int width, int height);

    boolean handleKeyEvent(KeyEvent event);

}
