/*
 * Adapts the BasePlayer callbacks into the simpler abstract hooks that vendor views implement.
 * View creation goes to initView, and size changes and buffer updates are forwarded without extra
 * logic.
 */
package com.hpplay.sdk.sink.business.player;

import android.content.Context;
import android.view.ViewGroup;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * Base of the vendor controller views: they build their view in initView, show a seek target
 * with setProgressPosition and report the shown position with getProgressPosition.
 */
public abstract class AbsMediaControllerView extends BasePlayer {

    public AbsMediaControllerView(Context context, OutParameters params) {
        super(context, params);
    }

    public abstract ViewGroup initView(Context context);

    public abstract void onVideoSizeChanged();

    public abstract void setBufferingPercent(int percent);

    public abstract void updateSeek(int increase, int position);

    @Override
    public ViewGroup createView(Context context) {
        return initView(context);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        // The width and height are dropped here, so the hook receives no size.
        onVideoSizeChanged();
    }

    @Override
    public void onBufferUpdate(int percent) {
        setBufferingPercent(percent);
    }
}
