/*
 * Opens the player menu on click by asking the UI session for its current PlayController; when the
 * session has none, the click does nothing.
 */
package com.hpplay.sdk.sink.business.view;

import android.view.View;

import com.hpplay.sdk.sink.business.PlayController;
import com.hpplay.sdk.sink.business.UiSession;

class PlayerMenuClickListener implements View.OnClickListener {
    final PlayerMenuButton owner;

    PlayerMenuClickListener(PlayerMenuButton owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        PlayController playController = UiSession.getInstance().getPlayController();
        if (playController != null) {
            playController.showMenu();
        }
    }
}
