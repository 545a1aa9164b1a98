/*
 * Keeps one lazily created instance that asks UiSession for the play controller on every call, so
 * the result always reflects the session's current value.
 */
package com.hpplay.sdk.sink.business;

/**
 * Gives code outside the player UI the play controller of the current cast, if any.
 */
public class PlaybackController {
    private static PlaybackController sInstance;

    public static synchronized PlaybackController getInstance() {
        if (sInstance == null) {
            sInstance = new PlaybackController();
        }
        return sInstance;
    }

    public PlayController getPlayController() {
        return UiSession.getInstance().getPlayController();
    }
}
