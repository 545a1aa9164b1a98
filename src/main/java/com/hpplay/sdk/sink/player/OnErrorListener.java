package com.hpplay.sdk.sink.player;

/**
 * Same callback as ErrorListener.
 */
public interface OnErrorListener extends ErrorListener {
}
