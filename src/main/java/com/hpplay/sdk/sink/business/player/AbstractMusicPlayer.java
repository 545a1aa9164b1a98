package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;

/**
 * A music player that also tracks two separate playing flags through a controller.
 */
public abstract class AbstractMusicPlayer implements IMediaPlayer {
    public abstract void bindController(MusicPlayController controller);

    public abstract void updatePlayState(boolean isPlay2, boolean isPlay);

    public abstract boolean isPlaying2();

    public abstract boolean isPaused();
}
