/*
 * Parsed form of an audio secret request, built only through formJson.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/** Audio secret request (manifest 17): action 1 routes audio to port, 0 removes the sender. */
public class AudioSecretBean extends BaseBean {
    public int action;
    public int port;

    public static AudioSecretBean formJson(String jsonStr) {
        AudioSecretBean bean = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            bean = new AudioSecretBean();
            bean.manifestVer = json.optInt("manifestVer");
            // A missing action defaults to -1, which matches neither 1 nor 0, so it can be told
            // apart from an explicit remove.
            bean.action = json.optInt("action", -1);
            bean.port = json.optInt("port");
        } catch (Exception e) {
            SinkLog.w("AudioSecretBean", e);
            bean = null;
        }
        return bean;
    }
}
