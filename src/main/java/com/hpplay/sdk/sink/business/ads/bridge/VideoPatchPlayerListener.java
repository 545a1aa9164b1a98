/*
 * Player info listener that ties the shared UiSession loading view to buffering on the patch ad's
 * player.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.InfoListener;

/**
 * Shows the loading view while the patch ad's player buffers (701) and hides it when buffering
 * ends (702).
 */
class VideoPatchPlayerListener implements InfoListener {
    final ProcessVideoPatchAD owner;

    VideoPatchPlayerListener(ProcessVideoPatchAD owner) {
        this.owner = owner;
    }

    @Override
    public boolean onInfo(ILelinkPlayer player, int what, int extra) {
        if (what == 701) {
            UiSession.getInstance().show(owner.context);
        } else if (what == 702) {
            UiSession.getInstance().dismiss();
        }
        // Returns false for every code, so no info event is marked as handled, and codes other
        // than 701 and 702 pass through untouched.
        return false;
    }
}
