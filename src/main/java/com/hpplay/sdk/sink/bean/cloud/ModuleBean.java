/*
 * The file details sit inside data, next to the reply's status code.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** Upgrade reply: the offered BU version, the URL and md5 of its file. */
public class ModuleBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public int bversion;
        public String fmd5;
        public String url;
    }
}
