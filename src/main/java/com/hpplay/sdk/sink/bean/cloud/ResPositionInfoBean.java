/*
 * Holds the status and a list of entries, each a sourceId with its url and the text in context.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

/** Resource positions (e.g. device-limit texts) by sourceId. */
public class ResPositionInfoBean {
    public int status;
    public List<DataEntity> data;

    public static class DataEntity {
        public String sourceId;
        public String url;
        public String context;
    }
}
