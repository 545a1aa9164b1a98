/*
 * Describes one playback item: its key, URL and title, plus int codes for cast type, protocol and
 * MIME type.
 */
package com.hpplay.sdk.sink.playercontrol;

public class PlayInfo {
    public String key;
    public String url;
    public String title;
    public int castType;
    public int protocol;
    public int mimeType;

    @Override
    public String toString() {
        // String fields are quoted and ints are not, so a null url prints as url='null' and
        // castType 2 prints as castType=2.
        return "PlayInfo{" +
                "key='" + key + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", castType=" + castType +
                ", protocol=" + protocol +
                ", mimeType=" + mimeType +
                '}';
    }
}
