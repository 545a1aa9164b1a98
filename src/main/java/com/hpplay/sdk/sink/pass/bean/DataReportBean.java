/*
 * Report bean that is both parsed from incoming JSON with formJson and written out with toJson.
 */
package com.hpplay.sdk.sink.pass.bean;

import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONObject;

/** Log upload request/notice (manifest 21): error type et, error id eid, unique id euqid. */
public class DataReportBean extends BaseBean {
    public int et;
    public String eid;
    public String euqid;

    public static DataReportBean formJson(String jsonStr) {
        DataReportBean bean = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            bean = new DataReportBean();
            bean.manifestVer = json.optInt("manifestVer");
            // optInt and optString fill absent keys with 0 and the empty string rather than
            // failing, so only a malformed body yields null.
            bean.et = json.optInt("et");
            bean.eid = json.optString("eid");
            bean.euqid = json.optString("euqid");
        } catch (Exception e) {
            SinkLog.w("DataReportBean", e);
            bean = null;
        }
        return bean;
    }

    public JSONObject toJson() {
        return JsonWrapper.toJsonObject(this);
    }
}
