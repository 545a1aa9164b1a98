/*
 * Holds the status plus the expiry and creation times of a refreshed QR code.
 */
package com.hpplay.sdk.sink.bean.cloud;

public class RefreshQRBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public int expire_time;
        public long create_time;
    }
}
