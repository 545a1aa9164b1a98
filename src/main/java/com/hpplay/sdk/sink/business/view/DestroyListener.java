/*
 * Single-method callback with no arguments and no result, run to signal destruction.
 */
package com.hpplay.sdk.sink.business.view;

public interface DestroyListener {
    void onDestroy();
}
