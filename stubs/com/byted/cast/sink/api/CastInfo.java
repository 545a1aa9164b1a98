// Stand-in for com.byted.cast.sink.api.CastInfo of the ByteLink cast SDK (closed SDK, not served by
// any registry): one cast event; castType is the event (100 start, 101 cast, 102 stop, 103 size).
package com.byted.cast.sink.api;

public class CastInfo {
    public String key;
    public int castType;
    public int infoType;
    public int mimeType;
    public int rotation;
    public SizeInfo sizeInfo;

    public static class SizeInfo {
        public int width;
        public int height;
    }
}
