/*
 * Holds the lookup status and a data object with a single server string.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** Reply of the IM root lookup: the IM server address. */
public class IMDNSBean {
    public int status;
    public DataBean data;

    public static class DataBean {
        public String server;
    }
}
