/*
 * Models the rights reply as a status plus a data record that holds a code, a signature, a time
 * string and a list of keys, each with its limit time.
 */
package com.hpplay.sdk.sink.bean.cloud;

import java.util.List;

/** VIP/temporary rights reply; filled by JsonWrapper.parseVipAuthResultBean. */
public class VipAuthResultBean {
    public int status;
    public VipAuthDataEntity data;

    public static class VipAuthDataEntity {
        public int code;
        public String sign;
        public String stime;
        public List<AuthInfo> authinfo;

        public static class AuthInfo {
            public String key;
            public long limitTime;
        }
    }
}
