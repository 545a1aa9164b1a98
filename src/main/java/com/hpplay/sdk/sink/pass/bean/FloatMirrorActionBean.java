/*
 * Parses a JSON message carrying an action code into a bean, returning null on malformed JSON. The
 * constants name the action values 0 to 3.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

public class FloatMirrorActionBean extends BaseBean {
    public static final int QUIT_PIC = 0;
    public static final int ENTER_PIC = 1;
    public static final int BIG_PIC = 2;
    public static final int SMALL_PIC = 3;
    /**
     * Falls back to 0, the QUIT_PIC value, when the key is absent, because optInt returns 0 for a
     * missing key.
     */
    public int action;

    public static FloatMirrorActionBean formJson(String jsonStr) {
        FloatMirrorActionBean floatMirrorBean = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            floatMirrorBean = new FloatMirrorActionBean();
            floatMirrorBean.action = json.optInt("action");
        } catch (Exception e) {
            SinkLog.w("FloatMirrorBean", e);
            floatMirrorBean = null;
        }
        return floatMirrorBean;
    }
}
