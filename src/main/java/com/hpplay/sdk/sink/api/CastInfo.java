/*
 * Carries one cast event to the host: the sender's ids and device type, the URL and media tags,
 * the start position, and nested size and stop details. StartInfo has no fields yet, so only the
 * type marks a start.
 */
package com.hpplay.sdk.sink.api;

/**
 * One cast event. infoType: 100 start, 101 cast, 102 stop, 103 size changed; castType: 1 URL push,
 * 2 mirror; mimeType: 101 audio, 102 video, 103 photo.
 */
public class CastInfo {
    public String key;
    public String url;
    public String clientID;
    public String mediaTitle;
    public String mediaArtist;
    public String mediaAlbum;
    public String mediaAlbumUrl;
    public int castType;
    public int mimeType;
    public int protocol;
    public int infoType;
    public int sourceDeviceType;
    public String sourceUid;
    public String sourceAppid;
    public double startPosition;
    public boolean handleInside;
    public SizeInfo sizeInfo;
    public StartInfo startInfo;
    public StopInfo stopInfo;

    /**
     * Gives the same value as the public key field.
     */
    public String getKey() {
        return key;
    }

    public static class SizeInfo {
        public int width;
        public int height;
    }

    public static class StartInfo {
    }

    public static class StopInfo {
        public int stopReason;
        public int stopDetail;
    }
}
