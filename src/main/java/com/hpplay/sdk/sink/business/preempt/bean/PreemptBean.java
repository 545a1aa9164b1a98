/*
 * uids are matched by whole id, ignoring case, so "AB" and "ab" count as one id.
 */
package com.hpplay.sdk.sink.business.preempt.bean;

import android.text.TextUtils;

/**
 * Identity of a source device. uids holds every user id seen for the device, comma separated.
 */
public class PreemptBean {
    public String hid;
    public String mac;
    public String idfa;
    public String ip;
    public String uids;
    public int netType;
    public String name;

    public String getUids() {
        return uids;
    }

    /**
     * Adds the ids of a comma-separated list that are not yet known.
     */
    public void addUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        for (String id : uid.split(",")) {
            if (!TextUtils.isEmpty(id) && !containsUid(id)) {
                // Example: with uids "a,b" and input "b,c,,C" the result is "a,b,c": b is already
                // known, the empty id is skipped, and C matches the c just added.
                uids = TextUtils.isEmpty(uids) ? id : uids + "," + id;
            }
        }
    }

    /**
     * True when one of the ids of the given comma-separated list is known.
     */
    public boolean containsUid(String uid) {
        if (TextUtils.isEmpty(uids) || TextUtils.isEmpty(uid)) {
            return false;
        }
        // Any overlap counts, so "x,b" checked against known "a,b" gives true.
        for (String id : uid.split(",")) {
            for (String known : uids.split(",")) {
                if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase(known)) {
                    return true;
                }
            }
        }
        return false;
    }
}
