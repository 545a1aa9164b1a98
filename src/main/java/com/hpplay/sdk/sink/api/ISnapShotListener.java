/*
 * Receives the result of a snapshot request as a status code and a byte array.
 */
package com.hpplay.sdk.sink.api;

public interface ISnapShotListener {
    /**
     * @param image the snapshot's bytes when there is one, else null
     */
    void onSnapShot(int status, byte[] image);
}
