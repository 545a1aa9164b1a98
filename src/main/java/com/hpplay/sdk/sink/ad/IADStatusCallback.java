/*
 * Both calls carry the ADBean for the ad, giving its kind and position.
 */
package com.hpplay.sdk.sink.ad;

/**
 * Tells the app when an ad over its player starts and stops.
 */
public interface IADStatusCallback {
    void onStart(ADBean bean);

    void onStop(ADBean bean);
}
