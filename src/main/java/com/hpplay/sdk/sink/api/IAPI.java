/*
 * Each call takes an int key plus varargs and returns an Object that the caller casts.
 */
package com.hpplay.sdk.sink.api;

/**
 * The SDK's public calls: options are set and read by key, actions performed by key.
 */
public interface IAPI {
    Object setOption(int key, Object... values);

    Object getOption(int key, Object... values);

    Object performAction(int key, Object... values);
}
