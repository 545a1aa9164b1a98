/*
 * Keeps only the reply status; its data object has no fields.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class CastControlBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
    }
}
