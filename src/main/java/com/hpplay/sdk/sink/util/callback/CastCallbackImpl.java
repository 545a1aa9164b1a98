package com.hpplay.sdk.sink.util.callback;

/**
 * Mirror statistics; see the tracker's implementation.
 */
public class CastCallbackImpl extends com.hpplay.sdk.sink.util.tracker.CastCallbackImpl {
}
