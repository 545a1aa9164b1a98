/*
 * Plain holder of a staff sender's ids, its source ip and a long timestamp.
 */
package com.hpplay.sdk.sink.pass.bean;

/** A conference staff sender, keyed by its ip. */
public class StaffBean extends BaseBean {
    public String cuid;
    public String sessionID;
    public String sourceIp;
    public long timestamp;
}
