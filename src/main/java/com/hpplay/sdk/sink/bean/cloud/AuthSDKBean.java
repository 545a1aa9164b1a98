/*
 * Holds the cloud auth reply: a status plus data with the device's uid and hid, token, timing
 * values and three nested configs. The server list, switch table and DLNA config can each turn
 * themselves back into a JSONObject.
 */
package com.hpplay.sdk.sink.bean.cloud;

import com.hpplay.sdk.sink.json.JsonWrapper;
import com.hpplay.sdk.sink.upgrade.support.SinkLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Cloud auth reply; filled by JsonWrapper.parseAuthSDKBean.
 */
public class AuthSDKBean {
    public int status;
    public DataEntity data;

    public static class DataEntity {
        public String uid;
        public String hid;
        public String reg_time;
        public String token;
        public String tid;
        public String tip;
        public String msg;
        public int scan_time;
        public int token_time;
        public int expire_time;
        public long server_time;
        public ServListEntity serv_list;
        public SwitchEntity switchX;
        public DlnaConfigEntity dconf;

        public static class ServListEntity {
            public int ver;
            public List<UrlListEntity> url_list;

            /** Written with its url_list, so that JsonWrapper.parseServListEntity reads it back. */
            public JSONObject toJson() {
                // Built fresh on each call, so changes to ver or url_list show in the next result.
                JSONObject json = new JSONObject();
                try {
                    json.put("ver", ver);
                    JSONArray array = new JSONArray();
                    // A null list still writes url_list as an empty array, so the key is always
                    // present.
                    if (url_list != null) {
                        for (UrlListEntity entity : url_list) {
                            // Only name and url are written for each entry; a null value is left
                            // out, since JSONObject.put with null drops the key.
                            array.put(new JSONObject().put("name", entity.name).put("url", entity.url));
                        }
                    }
                    json.put("url_list", array);
                } catch (Exception e) {
                    // A JSONException is logged and the partly filled object is still returned.
                    SinkLog.w("AuthSDKBean", e);
                }
                return json;
            }

            public static class UrlListEntity {
                public String name;
                public String url;
            }
        }

        /** sw_list is the XOR-coded switch table that SwitchAnalyzer decodes. */
        public static class SwitchEntity {
            public int ver;
            public String sw_list;

            public JSONObject toJson() {
                return JsonWrapper.toJsonObject(this);
            }
        }

        public static class DlnaConfigEntity {
            public int ver;
            public String cmp;
            public String cmp_url;
            public String dv;
            public String dv_url;
            public String dv_dec;

            public JSONObject toJson() {
                return JsonWrapper.toJsonObject(this);
            }
        }
    }
}
