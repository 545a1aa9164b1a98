/*
 * Lazily created single instance that holds the current play information and reports cast events
 * through ServerTaskManager.onCast. It reports when play info is stored and when mirroring stops,
 * and it places a black MirrorView into a FrameLayout supplied by the caller. loadMirror builds
 * its view from whatever play info setPlayInfo last stored, so setPlayInfo should run first.
 * stopMirror reports and stops playback only while play info is present.
 */
package com.hpplay.sdk.sink.business;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.protocol.OutParameters;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.store.Session;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

public class PopBusinessEntity {

    private MirrorView mirrorView;
    /**
     * Created by the first getInstance call and then shared by every caller.
     */
    private static PopBusinessEntity instance;
    private static final String TAG = "PopBusinessEntity";
    private OutParameters playInfo;

    private PopBusinessEntity() {
    }

    public static PopBusinessEntity getInstance() {
        if (instance == null) {
            instance = new PopBusinessEntity();
        }
        return instance;
    }

    public void setPlayInfo(OutParameters mPlayInfo) {
        SinkLog.i(TAG, "setPlayInfo ");
        this.playInfo = mPlayInfo;
        // The stored play info is turned into a CastInfo with code 100 and sent right away, so
        // every set produces one onCast event.
        CastInfo c = CreateUtils.createCastInfo(mPlayInfo, 100);
        ServerTaskManager.getInstance().onCast(0, c);
    }

    public OutParameters getPlayInfo() {
        SinkLog.i(TAG, "getPlayInfo " + playInfo);
        return playInfo;
    }

    public void loadMirror(String url, Context context, FrameLayout frameLayout) {
        SinkLog.i(TAG, "loadMirror w:" + frameLayout.getWidth());
        // Each call replaces the mirrorView reference with a new view built from the current
        // playInfo, which may still be null. The url argument is not passed on.
        mirrorView = new MirrorView(context, playInfo);
        mirrorView.start();
        mirrorView.setBackgroundColor(Color.BLACK);
        frameLayout.addView(mirrorView);
    }

    public void stopMirror() {
        SinkLog.i(TAG, "stopMirror mPlayInfo:" + playInfo);
        // With no stored play info, nothing is reported and nothing is stopped.
        if (playInfo != null) {
            CastInfo c = CreateUtils.createCastInfo(playInfo, 102);
            ServerTaskManager.getInstance().onCast(0, c);
            // Playback is stopped through the session's play controller, looked up by this play
            // info's key.
            Session.getInstance().castCenter.playController.stop(playInfo.getKey(), true);
        }
    }

    public void initView(Bundle savedInstanceState) {
        SinkLog.i(TAG, "initView ");
    }
}
