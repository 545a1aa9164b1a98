/*
 * Holds the cloud switch table as plain public fields: integer flags for single features, and
 * nested records for switches that also carry an interval, a timeout or a URL. Nothing here reads
 * or checks the values; callers compare the fields themselves.
 */
package com.hpplay.sdk.sink.bean.cloud;

/**
 * Decoded cloud switch table; filled by JsonWrapper.parseSwitchBean. A missing key keeps the
 * default here: switches read as "0 turns it off" default to 1, opt-in switches to 0.
 */
public class SwitchBean {
    public int datareport = 1;
    public int videologo = 1;
    public int mirrorlogo = 1;
    public int mirrorset = 1;
    public int dlna = 1;
    public int lelinkfp = 1;
    public int mirror = 1;
    public int im = 1;
    public int ad = 1;
    public int castControl = 1;
    public int kfc = 1;
    public int lelinkplayer = 1;
    public int CIBNLocalControl = 1;
    public int CIBNFailControl = 1;
    public int yim = 1;
    public int msshow = 1;
    public int photosave = 1;
    public int menu = 1;
    public int monitor = 1;
    public int playspeed = 1;
    public int urlinside = 1;
    public int mirrorloading = 1;
    /**
     * From fixupdate to slimit there is no initializer, so these fields start at Java's default of
     * 0 until the parser writes them.
     */
    public int fixupdate;
    public int usb;
    public int brsearch;
    public int eptip;
    public int eptime;
    public int lan;
    public int wakeup;
    public int innerad;
    public int slimit;
    /**
     * dls sits among the opt-in fields but starts at 1 like the switches above.
     */
    public int dls = 1;
    /**
     * The nested records start null and stay null unless a reply fills them, so callers must check
     * for null before reading enable, interval, timeOut or url.
     */
    public CIBNCastControlBean cibn_Bk;
    public MirrorheartBean mirrorheart;
    public YimhtBean yimht;
    public PlayTimeOutBean playTimeOut;
    public InvalidDevBean invalidDev;

    public static class CIBNCastControlBean {
        public int enable;
        public String url;
    }

    public static class MirrorheartBean {
        public int enable;
        public int interval;
    }

    public static class YimhtBean {
        public int enable;
        public int interval;
    }

    public static class PlayTimeOutBean {
        public int enable;
        public int timeOut;
    }

    /** st, interval (h) and invalidTime (h) of the invalid-device check. */
    public static class InvalidDevBean {
        public int st;
        public int interval;
        public int invalidTime;
    }
}
