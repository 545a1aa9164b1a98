/*
 * Every event carries a type int; onDisconnect has an empty default, so implementers may leave it
 * out, while every other method must be written.
 */
package com.hpplay.sdk.sink.api;

/**
 * Receiver server events: start/stop/error, cloud authorisation results, casts and sender
 * connections.
 */
public interface IServerListener {
    void onStart(int type, ServerInfo serverInfo);

    void onStop(int reason);

    void onError(int type, int reason, int errorCode);

    /**
     * @param status 1 authorised, 2 refused, 3 auth server unreachable
     */
    void onAuthSDK(int type, int status);

    void onCast(int type, CastInfo castInfo);

    void onAuthConnect(int type, String authCode, int expiry);

    void onConnect(int type, ClientInfo clientInfo);

    default void onDisconnect(int type, ClientInfo clientInfo) {
    }
}
