/*
 * Adds nothing to DanmakuListener; it only binds that listener to the given play controller.
 */
package com.hpplay.sdk.sink.business;

/**
 * The danmaku listener the play controller registers with the pass-through parser.
 */
class PlayControllerDanmakuListener extends DanmakuListener {

    PlayControllerDanmakuListener(PlayController controller) {
        super(controller);
    }
}
