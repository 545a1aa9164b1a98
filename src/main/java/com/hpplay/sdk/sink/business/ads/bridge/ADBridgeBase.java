/*
 * Base for ad processes: subclasses supply init, the ad type and key handling, while start stores
 * the cast and then calls init. initReport and process both lead to start, and getADPosition and
 * handleKeyEvent pass straight through to getAdType and onKeyEvent.
 */
package com.hpplay.sdk.sink.business.ads.bridge;

import android.view.KeyEvent;

import com.hpplay.sdk.sink.protocol.OutParameters;

/**
 * Entry points of an ad process as the processes and their users call them.
 */
public abstract class ADBridgeBase {
    /**
     * Written by start before init runs, so init and every later call can read it.
     */
    protected OutParameters outParameters;

    public abstract void init(OutParameters out, int adType);

    public abstract int getAdType();

    public abstract boolean onKeyEvent(KeyEvent event);

    /**
     * Binds the cast to this process and prepares its reports for the given ad position.
     */
    public void start(OutParameters out, int adType) {
        outParameters = out;
        init(out, adType);
    }

    public void initReport(OutParameters out, int adType) {
        start(out, adType);
    }

    /**
     * Binds the cast for reports only, without showing anything, for an ad another player plays.
     */
    public void process(OutParameters out) {
        // The position comes from the subclass's getAdType; a pause ad, for example, gives 2.
        start(out, getADPosition());
    }

    /**
     * Ad position: 1 video patch, 2 pause, 3 back, 6 mirror, 7 scene, 11 electronic.
     */
    public int getADPosition() {
        return getAdType();
    }

    public boolean handleKeyEvent(KeyEvent event) {
        return onKeyEvent(event);
    }
}
