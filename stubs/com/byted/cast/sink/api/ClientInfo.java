// Stand-in for com.byted.cast.sink.api.ClientInfo of the ByteLink cast SDK (closed SDK, not served by
// any registry): a connected sender; the sink reads none of its members.
package com.byted.cast.sink.api;

public class ClientInfo {
}
