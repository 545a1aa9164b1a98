/*
 * Single-method, so lambdas can implement it; OnServerStartListener inherits it.
 */
package com.hpplay.sdk.sink.service;

/**
 * Callback invoked when a server business starts; it returns an int result.
 */
public interface ServerStartCallback {
    int onServerStart(String businessID);

}
