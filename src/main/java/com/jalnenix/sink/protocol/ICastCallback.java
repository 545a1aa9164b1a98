/*
 * Receives service-level events, each tagged with a session key; connect notifications carry a
 * SessionInfo snapshot.
 */
package com.jalnenix.sink.protocol;

public interface ICastCallback {
    void onServiceStart();
    void onConnecting(String key, SessionInfo sessionInfo);
    void onConnected(String key, SessionInfo sessionInfo);
    void onDisconnect(String key, int reason);
    void onError(String key, int err);
}
