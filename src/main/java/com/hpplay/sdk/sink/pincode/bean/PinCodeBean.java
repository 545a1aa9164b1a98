/*
 * The nested DataBean here is a different class from the top-level pincode.bean.DataBean.
 */
package com.hpplay.sdk.sink.pincode.bean;

/**
 * Pin code reply; codeTime is the lifetime in minutes.
 */
public class PinCodeBean {
    public int status;
    public DataBean data;

    public static class DataBean {
        public String code;
        public int codeTime;
    }
}
