// Stand-in for com.byted.cast.sink.api.ServerInfo of the ByteLink cast SDK (closed SDK, not served by
// any registry). The stand-in opens no port, so serverPort stays 0.
package com.byted.cast.sink.api;

public class ServerInfo {
    public String deviceName;
    public int serverPort;
}
