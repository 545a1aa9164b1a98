/*
 * Holds a player, a list of position listeners and a task run on an Android Handler. startRead and
 * stopRead post and cancel that task. notifyPosition passes a position to every registered
 * listener in the order they were added. The no-argument Handler is bound to the looper of the
 * thread that constructs the reader, so the task runs on that thread.
 */
package com.hpplay.sdk.sink.business;

import android.os.Handler;

import com.hpplay.sdk.sink.business.player.IMediaPlayer;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import java.util.ArrayList;
import java.util.List;

public class PlayerPositionReader {
    private static final int READ_INTERVAL = 1000;
    IMediaPlayer player;
    private final String tag = "PlayerPositionReader";
    private List<PositionChangeListener> listeners = new ArrayList<>();
    Handler handler = new Handler();
    /**
     * getPosition returns 0 until something writes this field.
     */
    int position = 0;
    /**
     * The task receives this reader, so it can reach the package-private player, handler and
     * position fields.
     */
    private Runnable readTask = new PositionReaderTask(this);

    public void setPlayer(IMediaPlayer player) {
        this.player = player;
    }

    public void startRead() {
        // Removing pending posts first keeps repeated startRead calls from queueing the task
        // twice.
        stopRead();
        SinkLog.i(tag, "startRead");
        handler.post(readTask);
    }

    public void stopRead() {
        SinkLog.i(tag, "stopRead");
        handler.removeCallbacks(readTask);
    }

    public void notifyPosition(int position) {
        for (PositionChangeListener l : listeners) {
            if (l != null) {
                l.onChangePosition(position);
            }
        }
    }

    public void addListener(PositionChangeListener l) {
        if (l != null) {
            // Null listeners are rejected here, and the same listener can be added more than once.
            listeners.add(l);
        }
    }

    /**
     * The ad processor follows the play position to show its ads.
     */
    public void setAdController(PositionChangeListener adController) {
        // Registers the ad processor as an ordinary listener, so removeListener and clearListeners
        // drop it like any other.
        addListener(adController);
    }

    public void removeListener(PositionChangeListener l) {
        try {
            // List.remove drops only the first matching entry, so a listener added twice stays
            // registered once.
            listeners.remove(l);
        } catch (Exception e) {
            SinkLog.w(tag, e);
        }
    }

    public void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    public int getPosition() {
        return position;
    }
}
