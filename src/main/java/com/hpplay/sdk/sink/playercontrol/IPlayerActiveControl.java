/*
 * Control surface over a single player. Commands return an int, and getters expose the PlayInfo,
 * position, duration, player state and rate.
 */
package com.hpplay.sdk.sink.playercontrol;

public interface IPlayerActiveControl {

    public int start();

    public int pause();

    public int stop();

    public int seekTo(int timestamp);

    public int updateVolume();

    public int setRate(float rate);

    PlayInfo getPlayInfo();

    int getCurrentPosition();

    int getDuration();

    public int getPlayerState();

    public float getRate();

}
