/*
 * Pairs an id and a deadline, outTime, with the TimeOutListener tied to it.
 */
package com.hpplay.sdk.sink.bean;

import com.hpplay.sdk.sink.util.TimeOutListener;

public class TimeOutCheckBean {
    public String id;
    public long outTime;
    public TimeOutListener timeOutListener;
}
