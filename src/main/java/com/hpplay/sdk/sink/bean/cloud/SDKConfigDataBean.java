/*
 * Parses the config reply by hand with org.json, without the shared JsonWrapper.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/** SDK config reply: search limit, jd pack and cycle clean values. */
public class SDKConfigDataBean {
    public DataBean data;

    public static class DataBean {
        public int slimit;
        public int jdpack;
        public int cyclean;
    }

    /** Malformed input gives null; a reply without a data object gives a bean with data null. */
    public static SDKConfigDataBean parseJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            SDKConfigDataBean bean = new SDKConfigDataBean();
            // optJSONObject gives null when data is absent or not an object, so such replies still
            // return a bean.
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                bean.data = new DataBean();
                // optInt gives 0 for a missing key, so {"data":{"slimit":3}} yields slimit 3,
                // jdpack 0 and cyclean 0.
                bean.data.slimit = data.optInt("slimit");
                bean.data.jdpack = data.optInt("jdpack");
                bean.data.cyclean = data.optInt("cyclean");
            }
            return bean;
        } catch (Exception e) {
            SinkLog.w("SDKConfigDataBean", e);
            return null;
        }
    }
}
