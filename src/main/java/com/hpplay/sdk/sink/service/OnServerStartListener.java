package com.hpplay.sdk.sink.service;

/**
 * Told the network the server started on; same callback as ServerStartCallback.
 */
public interface OnServerStartListener extends ServerStartCallback {
}
