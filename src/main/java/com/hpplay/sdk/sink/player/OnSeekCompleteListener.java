package com.hpplay.sdk.sink.player;

/**
 * Same callback as SeekCompleteListener.
 */
public interface OnSeekCompleteListener extends SeekCompleteListener {
}
