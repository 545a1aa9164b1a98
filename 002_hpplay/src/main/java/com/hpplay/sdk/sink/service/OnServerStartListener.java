package com.hpplay.sdk.sink.service;

/**
 * Told the network the server started on; same callback as ServerStartListener2.
 */
public interface OnServerStartListener extends ServerStartListener2 {
}
