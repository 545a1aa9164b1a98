/*
 * Collects one ad request's inputs: ids for the request, app, session and device, the media url
 * and uri, the scene ids sceneVid and sceneSid, and tryCount.
 */
package com.hpplay.sdk.sink.bean;

/**
 * Input of one ad request; ADRequest turns it into query parameters.
 */
public class ADRequestBean {
    public String requestId;
    public String adPosition;
    public String cAppId;
    public String idfa;
    public String imei;
    public String m_mac;
    public String sessionId;
    public String uri;
    public String url;
    public String uuid;
    public String ssid;
    public String tvhid;
    public String itvCid;
    public String sceneVid;
    public String sceneSid;
    public int tryCount;
}
