/*
 * Mirrors the ad engine's JSON reply: top-level status fields and a list of DataBean ads. Each ad
 * carries its creative fields, a surl with md5, two URL lists tpurl and tpurl2, an SdBean, and an
 * optional SubCreativeBean with its own cid and URL lists; the later fields feed sub-ads and
 * electronic popups.
 */
package com.hpplay.sdk.sink.bean;

import java.util.List;

/**
 * Ad engine reply; filled by JsonWrapper.parseADBean.
 */
public class ADBean {
    public int status;
    public int adrnum;
    public int adtout;
    public List<DataBean> data;

    public static class DataBean {
        public String ads;
        public int cid;
        public int t;
        public int pt;
        public String surl;
        public String md5;
        public String brgb;
        public int lse;
        public int ef;
        public int ise;
        public SdBean sd;
        public List<String> tpurl;
        public List<String> tpurl2;
        public SubCreativeBean subCreative;
        // read by the ad kinds through ADPresenter: sub kind, cell, skip and VIP-skip keys
        public int subType;
        public int position;
        public String tip;
        public int skipTime;
        public String skipTip;
        public int skipKeyType;
        public int vipKeyType;
        public String vipSkipUrl;
        public int videoId;
        // electronic popups: when and how long (s), look, key and action
        public int delayTime;
        public int showTime;
        public int style;
        public String title;
        public int triggerKey;
        public int actionType;
        public String linkUrl;
        public String toastText;

        /**
         * SdBean keeps its own ef inside sd, separate from the ad's top-level ef.
         */
        public static class SdBean {
            public int ef;
        }

        public static class SubCreativeBean {
            public int cid;
            public List<String> tpurl;
            public List<String> tpurl2;
        }
    }
}
