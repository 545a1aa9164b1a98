/*
 * Holds a status and a list of resource entries, each with a source id, a URL and a context
 * string.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

public class VipResInfoBean {
    public int status;
    public List<DataEntity> data;

    public static class DataEntity {
        public String sourceId;
        public String url;
        public String context;
    }
}
