/*
 * Runnable that polls a PlayerPositionReader's player. Each run stores the current position on the
 * reader, passes it to notifyPosition, and reposts itself on the reader's handler one second
 * later.
 */
package com.hpplay.sdk.sink.business;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

class PositionReaderTask implements Runnable {
    final PlayerPositionReader reader;

    PositionReaderTask(PlayerPositionReader objLooper) {
        reader = objLooper;
    }

    @Override
    public void run() {
        // A null player ends the polling loop, because the task is then not reposted.
        if (reader.player == null) {
            SinkLog.w("PlayerPositionReader", "mPlayer is null,stop");
            return;
        }
        reader.position = reader.player.getCurrentPosition();
        reader.notifyPosition(reader.position);
        reader.handler.postDelayed(this, 1000 /* delay 1 second */);
    }
}
