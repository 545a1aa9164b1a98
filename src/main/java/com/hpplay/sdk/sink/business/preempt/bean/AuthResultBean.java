/*
 * Returned by PreemptManager.checkAuth; cachedPreemptBean is null for a device never saved, and
 * toString leaves out the input bean.
 */
package com.hpplay.sdk.sink.business.preempt.bean;

/**
 * Outcome of checking a source against the device lists: 200 cast at once, 499 ask the user,
 * 453 refused.
 */
public class AuthResultBean {
    public int authResult;
    public InputPreemptBean inputPreemptBean;
    public CachedPreemptBean cachedPreemptBean;

    @Override
    public String toString() {
        return "AuthResultBean{authResult=" + authResult + ", cachedPreemptBean=" + cachedPreemptBean + '}';
    }
}
