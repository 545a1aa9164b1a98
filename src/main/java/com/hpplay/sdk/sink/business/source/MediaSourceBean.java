/*
 * Status 200 with a named data entry is the only reply MediaSourceCallback uses.
 */
package com.hpplay.sdk.sink.business.source;

/**
 * Reply of the media-source lookup; filled by JsonWrapper.parseMediaSourceBean.
 */
public class MediaSourceBean {
    public int status;
    public MediaSourceDataBean data;
}
