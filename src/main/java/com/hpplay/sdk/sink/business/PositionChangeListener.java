/*
 * Callback that receives a changed playback position as one int value.
 */
package com.hpplay.sdk.sink.business;

public interface PositionChangeListener {
    void onChangePosition(int position);
}
