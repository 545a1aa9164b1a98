package com.hpplay.sdk.sink.player;

/**
 * Same callback as InfoListener.
 */
public interface OnInfoListener extends InfoListener {
}
