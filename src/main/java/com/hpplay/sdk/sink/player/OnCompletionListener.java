package com.hpplay.sdk.sink.player;

/**
 * Same callback as CompletionListener; listeners of this name are accepted wherever a
 * CompletionListener is.
 */
public interface OnCompletionListener extends CompletionListener {
}
