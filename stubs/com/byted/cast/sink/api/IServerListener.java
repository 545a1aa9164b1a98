// Stand-in for com.byted.cast.sink.api.IServerListener of the ByteLink cast SDK (closed SDK, not
// served by any registry): server and cast events of ByteLinkSink.
package com.byted.cast.sink.api;

public interface IServerListener {
    void onStart(int type, ServerInfo info);

    void onStop(int type);

    void onError(int type, int what, int extra);

    void onCast(int type, CastInfo info);

    void onConnect(int type, ClientInfo client);

    void onDisconnect(int type, ClientInfo client);
}
