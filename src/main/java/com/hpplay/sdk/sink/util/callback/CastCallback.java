package com.hpplay.sdk.sink.util.callback;

/**
 * The mirror statistics a heart reporter reads.
 */
public interface CastCallback extends com.hpplay.sdk.sink.util.stat.CastCallback {
}
