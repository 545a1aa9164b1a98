/*
 * Holds the playback description of a stream, with loop mode constants and an optional AES key
 * block. The constructor marks it as manifest version 3.
 */
package com.hpplay.sdk.sink.pass.bean;

public class PlayerInfoBean extends BaseBean {
    public String tid;
    public String uri;
    public String monitor;
    /**
     * One of the LOOP_MODE constants, where -1 means undefined.
     */
    public int loopMode;
    public AesBean aes;
    public String mediaCode;
    public String mediaCpcode;
    public String mediaScode;
    public Object header;
    public String vuuid;
    public String vsession;

    public static final int LOOP_MODE_UNDEFINED = -1;
    public static final int LOOP_MODE_DEFAULT = 0;
    public static final int LOOP_MODE_SINGLE = 1;
    public static final int LOOP_MODE_ALL = 2;

    public static final int AES_MODE_CBC = 1;


    public PlayerInfoBean() {
        manifestVer = 3;
    }

    /** AES key and iv of an encrypted stream; mode 1 is CBC. */
    public static class AesBean {
        public int mode;
        public String key;
        public String iv;
    }
}
