package com.hpplay.sdk.sink.service;

/**
 * Callback invoked when a server business starts; it returns an int result.
 */
public interface ServerStartListener2 {
    int onServerStart(String businessID);

}
