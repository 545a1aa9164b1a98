/*
 * Extends IActiveControl with volume, position and duration calls addressed to one player by
 * sessionID, so several sessions can be handled separately.
 */
package com.hpplay.sdk.sink.multiple;

import com.hpplay.sdk.sink.api.IActiveControl;

public interface IMultipleActiveControl extends IActiveControl {
    public void setPlayerVolume(String sessionID, float volume);

    public float getPlayerVolume(String sessionID);

    public int getCurrentPosition(String sessionID);

    public int getDuration(String sessionID);
}
