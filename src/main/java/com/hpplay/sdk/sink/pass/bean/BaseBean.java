/*
 * Parses a JSON string into a bean that holds only the manifestVer integer. Malformed JSON is
 * logged and gives null. Other beans extend it to inherit that field.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class BaseBean {
    private static final String TAG = "BaseBean";
    public int manifestVer;

    public static BaseBean formJson(String jsonStr) {
        BaseBean baseBean = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            baseBean = new BaseBean();
            baseBean.manifestVer = json.optInt("manifestVer");
        } catch (Exception e) {
            SinkLog.w(TAG, e);
            baseBean = null;
        }
        return baseBean;
    }

}
