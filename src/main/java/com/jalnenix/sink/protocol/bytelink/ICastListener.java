/*
 * Internal event contract between the library listener and ByteSinkManager; connect and disconnect
 * have empty defaults, so implementers may skip them.
 */
package com.jalnenix.sink.protocol.bytelink;

import com.byted.cast.sink.api.CastInfo;
import com.byted.cast.sink.api.ClientInfo;

public interface ICastListener {
    default void onConnect(ClientInfo info) {
    }

    ;

    default void onDisConnect(ClientInfo info) {
    }

    ;

    void onCastStart(CastInfo castInfo);

    void onCastStop(CastInfo castInfo);

    void onCast(CastInfo castInfo);

    void onSizeChanged(CastInfo castInfo);

}
