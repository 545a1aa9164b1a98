/*
 * Only the reply's status field is kept.
 */
package com.hpplay.sdk.sink.bean.cloud;

/** Reply of the pre-id licence server (bind/blacklist); 403 means blacklisted. */
public class AuthPreIdBean {
    public int status;
}
