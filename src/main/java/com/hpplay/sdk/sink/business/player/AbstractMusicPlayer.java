package com.hpplay.sdk.sink.business.player;

import com.hpplay.sdk.sink.business.controller.MusicPlayController;

/**
 * A music player that also tells its controller whether it is prepared and whether it was started.
 */
public abstract class AbstractMusicPlayer implements IMediaPlayer {
    public abstract void bindController(MusicPlayController controller);

    public abstract void updatePlayState(boolean complete, boolean forceStopConnect);

    public abstract boolean isPrepared();

    public abstract boolean isStarted();
}
