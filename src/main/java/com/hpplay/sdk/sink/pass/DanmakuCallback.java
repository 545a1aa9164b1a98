package com.hpplay.sdk.sink.pass;

/**
 * Same callbacks as DanmakuListener, under the name the player side implements.
 */
public interface DanmakuCallback extends DanmakuListener {
}
