/*
 * Holds a URL cast pushed from the cloud; isEncrypt tells readers to decode sbody first, and
 * convertMimeType maps the cloud media type to the player's codes.
 */
package com.hpplay.sdk.sink.bean.cloud;

/**
 * Cloud URL push. When encrypt is 1 the real bean is AES-encoded in sbody.
 */
public class NetCastUrlBean {
    public String sid;
    public String suid;
    public String url;
    public String uri;
    public String header;
    public String pos;
    public String pc;
    public String sbody;
    public String sdkv;
    public String app_id;
    /** media type of url: 1 video, 2 audio, 3 photo */
    public int mt;
    public int encrypt;

    public boolean isEncrypt() {
        return encrypt == 1;
    }

    /** Maps mt to the OutParameters mime type: 101 audio, 102 video, 103 photo. */
    public int convertMimeType() {
        // Any other mt, including the default 0, falls to video: mt 1 or mt 5 both give 102.
        switch (mt) {
            case 2:
                return 101;
            case 3:
                return 103;
            default:
                return 102;
        }
    }
}
