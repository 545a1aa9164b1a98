/*
 * Builds the notice from a JSON string with org.json; ehid is the only field read.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/** IM notice that the company rights changed; ehid is the encrypted company id. */
public class VipCompanyRightBean {
    public String ehid;

    public static VipCompanyRightBean parseJson(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            VipCompanyRightBean bean = new VipCompanyRightBean();
            // optString returns an empty string instead of throwing when ehid is absent, so a
            // reply without the key still yields a bean.
            bean.ehid = json.optString("ehid");
            return bean;
        } catch (Exception e) {
            SinkLog.w("VipCompanyRightBean", e);
            return null;
        }
    }
}
