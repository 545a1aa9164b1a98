/*
 * Sets and reads the system MediaPlayer's speed, remembering the last applied rate in one static
 * field shared by all players. setRate rejects a null player or a rate of zero or less with false.
 * getRate prefers the player's live speed and falls back to the stored rate when that read throws,
 * for example on a null player.
 */
package com.hpplay.sdk.sink.player;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

/**
 * Playback rate of the system MediaPlayer, through PlaybackParams (API 23 and up).
 */
public class PlayerRate {
    private static final String TAG = "PlayerRate";
    private static float sRate = 1.0f;

    public static boolean isRateSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean setRate(MediaPlayer player, float rate) {
        if (player == null || rate <= 0) {
            return false;
        }
        try {
            PlaybackParams params = player.getPlaybackParams();
            params.setSpeed(rate);
            player.setPlaybackParams(params);
            // Recorded only after setPlaybackParams succeeds, so a failed call leaves the fallback
            // unchanged.
            sRate = rate;
            return true;
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return false;
    }

    public static float getRate(MediaPlayer player) {
        try {
            return player.getPlaybackParams().getSpeed();
        } catch (Exception e) {
            SinkLog.w(TAG, e);
        }
        return sRate;
    }

    /**
     * Forgets the last rate, so the next play starts at normal speed.
     */
    public static void resetRate() {
        sRate = 1.0f;
    }
}
