/*
 * Holds a cloud reply with a status and a data entry that carries one short URL string.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class ShortUrlBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public String shorturl;
    }
}
