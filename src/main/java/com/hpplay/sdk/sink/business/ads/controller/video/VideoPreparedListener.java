/*
 * Once the player is prepared, shows the overlay, reports start, stamps startTime, starts the
 * controller's videoUpdater with the player view and bean, starts playback and dismisses the cover
 * through UiSession.
 */
package com.hpplay.sdk.sink.business.ads.controller.video;

import android.view.View;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnPreparedListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class VideoPreparedListener implements OnPreparedListener {
    final VideoADController controller;

    VideoPreparedListener(VideoADController videoadcontroller) {
        controller = videoadcontroller;
    }

    @Override
    public void onPrepared(ILelinkPlayer lelinkplayer) {
        SinkLog.i(controller.logTag, "onPrepared");
        controller.overlayLayout.setVisibility(View.VISIBLE);
        controller.notifyStart();
        // Stamped after notifyStart, so start handlers still see the earlier startTime value.
        controller.startTime = System.currentTimeMillis();
        // videoUpdater must be non-null here; CombineVideoADController assigns it in getVideoPath.
        controller.videoUpdater.start(controller.playerView, controller.effectiveBean);
        lelinkplayer.start();
        UiSession.getInstance().dismissMiCover(controller.context);
    }

}
