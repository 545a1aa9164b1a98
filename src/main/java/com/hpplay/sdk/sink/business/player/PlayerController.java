/*
 * Base timing state for accelerated seeking: start records when a run of seek steps began and
 * clears the last step time, so the next getSeekStep can return a step at once. The duration
 * setters only store mediaDuration, which subclasses scale steps by.
 */
package com.hpplay.sdk.sink.business.player;

public abstract class PlayerController {
    protected long startTime = -1;
    protected long lastStepTime = -1;
    protected int mediaDuration;

    public void setMediaDuration(int duration) {
        mediaDuration = duration;
    }

    public void start() {
        startTime = System.currentTimeMillis();
        lastStepTime = -1;
    }

    public void setDuration(int duration) {
        setMediaDuration(duration);
    }

    public void preSeek(int duration) {
        setMediaDuration(duration);
    }

    public void startSeek() {
        start();
    }

    public void reset() {
        start();
    }

    public abstract int getSeekStep();
}
