/*
 * Shared base for DMP beans, giving DeviceBean and FolderBean their id and name fields.
 */
package com.hpplay.sdk.sink.dmp;

public class BaseDMPBean {
    public String id;
    public String name;
}
