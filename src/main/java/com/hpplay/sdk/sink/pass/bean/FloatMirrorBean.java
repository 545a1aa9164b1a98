/*
 * Parses a JSON message with a uri string and an action integer into a bean. Malformed JSON is
 * logged and yields null, while missing keys give an empty uri and action 0.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class FloatMirrorBean extends BaseBean {
    public String uri;
    public int action;

    public static FloatMirrorBean formJson(String jsonStr) {
        FloatMirrorBean floatMirrorBean = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            floatMirrorBean = new FloatMirrorBean();
            floatMirrorBean.uri = json.optString("uri");
            floatMirrorBean.action = json.optInt("action");
        } catch (Exception e) {
            SinkLog.w("FloatMirrorBean", e);
            floatMirrorBean = null;
        }
        return floatMirrorBean;
    }
}
