/*
 * Holds only eid as a string and et as an int.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** IM request to upload logs for error et with id eid. */
public class IMUploadLogBean {
    public String eid;
    public int et;
}
