/*
 * Receives sink events: service start, client connect and disconnect, and each cast's start, info,
 * stop and size change; connect callbacks default to no-ops.
 */
package com.jalnenix.sink.protocol.lebo;

import com.hpplay.sdk.sink.api.CastInfo;
import com.hpplay.sdk.sink.api.ClientInfo;

public interface ICastListener {

    void onServiceStart();

    default void onConnect(ClientInfo info) {
    }

    default void onDisConnect(ClientInfo info) {
    }

    void onCast(CastInfo info);

    void onCastStart(CastInfo info);

    void onCastStop(CastInfo info);

    void onSizeChanged(CastInfo info);

}
