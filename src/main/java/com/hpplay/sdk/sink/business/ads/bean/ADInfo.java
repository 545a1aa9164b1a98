/*
 * Plain holder for one ad: media kind, ids, source file with checksum and size, timing, skip and
 * hint settings, VIP skip key, report URL lists and popup content. Several fields come in pairs
 * that fill writes with the same value, so either name in a pair reads the same data.
 */
package com.hpplay.sdk.sink.business.ads.bean;

import java.util.List;

/**
 * One ad creative as the controllers show and report it; built from an ad engine record by
 * ADPresenter. model.ADInfo and EffectiveBean are the same record under their callers' names.
 */
public class ADInfo {
    /**
     * Slot kind: 1000 is the main ad, 1001 the sub ad shown in a one-ninth cell at position.
     */
    public int type;
    public int adType;
    public int slotType;
    /**
     * mediaType 2 marks a video; CombinePatchDispatcher joins only that kind into one playlist.
     */
    public int mediaType;
    public int subType;
    // adId, ads and subAds carry the engine's ad session string; creativeId and cid the creative id.
    public String adId;
    public String ads;
    public String subAds;
    public int cid;
    public int creativeId;
    public int creativeInfo;
    public int subCreativeId;
    public boolean interactive;
    public String sourceUrl;
    public String fileMd5;
    /**
     * fill never sets fileSize, startTime, endTime, hideCountdown, the hint fields,
     * toastReportUrls, webUrl or qrContent, so those keep 0, false or null unless other code sets
     * them.
     */
    public long fileSize;
    public long startTime;
    public long endTime;
    /**
     * cacheMode and playFlag both receive the engine's pt.
     */
    public int cacheMode;
    public int playFlag;
    // Display length in milliseconds.
    public int duration;
    public int position;
    public boolean hideCountdown;
    public String tip;
    public int skipTime;
    public String skipTip;
    public boolean hintDisabled;
    public int hintStart;
    public int hintEnd;
    public String hintText;
    public int skipKeyType;
    public int vipKeyType;
    public String vipSkipUrl;
    public int videoId;
    /**
     * A single URL, kept apart from the showReportUrls list.
     */
    public String showReportUrl;
    public List<String> showReportUrls;
    public List<String> endReportUrls;
    public List<String> toastReportUrls;
    public List<String> pvUrls;
    public List<String> endUrls;
    public int triggerKey;
    public String webUrl;
    public String linkUrl;
    public int actionType;
    public String toastText;
    // Popup timing in seconds.
    public int showTime;
    public int delayTime;
    public int style;
    public String imageUrl;
    public String title;
    public String qrContent;
}
