/*
 * Reacts to each mirror video size change. It counts the change and feeds the size to the
 * heartbeat reporter. The first valid size is marked as success and the mirror fixer is dropped.
 * Every change is then announced to the server task manager as a size-changed cast info.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.OnVideoSizeChangedListener;
import com.hpplay.sdk.sink.service.ServerTaskManager;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;
import com.hpplay.sdk.sink.util.CreateUtils;

class MirrorVideoSizeListener implements OnVideoSizeChangedListener {
    final MirrorView controller;

    MirrorVideoSizeListener(MirrorView controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoSizeChanged(ILelinkPlayer mediaPlayer, int width, int height) {
        controller.videoSizeCount++;
        SinkLog.i("PopMirrorController", "onVideoSizeChangedListener onVideoSizeChanged performance " + width + "/" + height + "  " + controller.videoSizeCount);
        if (controller.reporter != null) {
            controller.reporter.updateSize(width, height);
        }
        // Only reverse mirroring (cast type 2, mime type 102) with positive dimensions counts
        // here. A 0x0 callback skips both the success report and the fixer release.
        if (controller.playInfo.castType == 2 && controller.playInfo.mimeType == 102 && width > 0 && height > 0) {
            // The reported flag makes success fire once per view even though size callbacks
            // repeat.
            if (!controller.reported) {
                controller.reportVideoSuccess(width, height);
            }
            //检测分辨率并解除修复
            MirrorFixer fixer = controller.session.getMirrorFixer();
            if (fixer != null) {
                // A fix that is in effect is saved for the device before the session releases the
                // fixer.
                if (fixer.isFixed(controller.playInfo)) {
                    fixer.saveFixedDevice(controller.playInfo);
                }
                controller.session.releaseMirrorFixer();
            }
        }
        // Sent on every callback, including 0x0 sizes and other cast types, with 103 as the cast
        // info type.
        CastInfo castInfo = CreateUtils.createCastInfo(controller.playInfo, 103);
        castInfo.sizeInfo = new CastInfo.SizeInfo();
        castInfo.sizeInfo.width = width;
        castInfo.sizeInfo.height = height;
        SinkLog.i("PopMirrorController", "notifySizeChanged " + castInfo.sizeInfo.width + "/" + castInfo.sizeInfo.height);
        ServerTaskManager.getInstance().onCast(0, castInfo);
    }
}
