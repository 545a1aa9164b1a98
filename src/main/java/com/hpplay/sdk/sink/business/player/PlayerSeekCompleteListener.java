/*
 * Resumes the wrapped audio player when a seek finishes and then pushes the playing state to the
 * UI session, so the UI is updated only after start was called.
 */
package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.UiSession;
import com.hpplay.sdk.sink.player.ILelinkPlayer;
import com.hpplay.sdk.sink.player.SeekCompleteListener;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PlayerSeekCompleteListener implements SeekCompleteListener {
    final AudioPlayerWrapper wrapper;

    PlayerSeekCompleteListener(AudioPlayerWrapper player) {
        wrapper = player;
    }

    @Override
    public void onSeekComplete(ILelinkPlayer mp) {
        SinkLog.i("AudioPlayerWrapper", "onSeekComplete");
        wrapper.start();
        UiSession.getInstance().updateUI(BasePlayer.STATE_PLAYING);
    }
}
