/*
 * Routes player info events to the PlayController according to the cast type. For castType 2 it
 * handles what codes 700, 11, 800 and 400. Those events drive reconnection, the mirror tip view, a
 * first-decode report, and repair through the session's MirrorFixer. For any other cast type, only
 * code 910 is used: it starts the video fixer when the controller's current position is 2. Nothing
 * happens while playInfo is null.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.cloud.SinkDataReport;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.InfoListener;

class PlayControllerInfoListener implements InfoListener {
    final PlayController controller;

    PlayControllerInfoListener(PlayController controller) {
        this.controller=controller;
    }

    @Override
    public boolean onInfo(final ILelinkPlayer player, final int what, final int extra) {
        if (this.controller.playInfo != null) {
            // mirror cast
            if (this.controller.playInfo.castType == 2) {
                if (what == 700) {
                    // Reconnect happens only when extra is above 200, for example 250 but not 200.
                    // The tip view still receives every value.
                    if (this.controller.publicCastClient != null && extra > 200) {
                        this.controller.publicCastClient.reconnect();
                    }

                    if (this.controller.mirrorTipView != null) {
                        this.controller.mirrorTipView.onNetStateChange(extra);
                    }
                } else if (what == 11) {
                    SinkDataReport.getInstance().reportMirrorDecodeFirst(this.controller.playInfo, extra);
                } else if (what == 800) {
                    if (this.controller.mirrorTipView != null) {
                        this.controller.mirrorTipView.onResolutionChange(extra);
                    }
                } else if (what == 400 && this.controller.playInfo.mimeType == 102 && this.controller.playInfo.protocol == 6) {
                    // The fixer is created lazily on the session, so later 400 events reuse the
                    // same instance.
                    MirrorFixer mirrorFixer = this.controller.session.getMirrorFixer();
                    if (mirrorFixer == null) {
                        mirrorFixer = this.controller.session.createMirrorFixer();
                    }

                    // If the fixer cannot handle this playInfo, the error is shown and the fixer
                    // is released, so the next 400 event starts with a freshly created one.
                    if (mirrorFixer.canFix(this.controller.playInfo)) {
                        mirrorFixer.fix(this.controller.activity, this.controller.playInfo);
                    } else {
                        this.controller.showMirrorError("100102004", -1);
                        this.controller.session.releaseMirrorFixer();
                    }
                }

            } else {
                if (what == 910 && this.controller.getCurrentPosition() == 2 && this.controller.videoFixer != null) {
                    this.controller.videoFixer.startFix();
                }
            }
        }
        // Returns false for every event, including those handled above.
        return false;
    }
}
