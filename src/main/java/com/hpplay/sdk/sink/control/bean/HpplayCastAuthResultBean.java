/*
 * Parses the Hpplay cast-authorization response into status plus an optional data payload. The
 * caller sets isAllowCast and requestId afterwards.
 */
package com.hpplay.sdk.sink.control.bean;

import com.hpplay.common.log.LeLog;

import org.json.JSONObject;

/**
 * @description 投放鉴权结果
 */

public class HpplayCastAuthResultBean {
    private static final String TAG = "HpplayCastAuthResultBean";
    /**
     * 是否允许投放
     */
    public boolean isAllowCast;
    /**
     * 鉴权返回的状态码
     */
    public int status;
    /**
     * 鉴权返回的payload信息
     */
    public DataEntity data;

    /**
     * 客户端发送的请求ID
     */
    public String requestId;

    /**
     * Returns a bean even when parsing fails, with status 0 and data null. data also stays null
     * when the JSON has no object under data, so callers must check it.
     */
    public static HpplayCastAuthResultBean parseJson(String result) {
        HpplayCastAuthResultBean resultBean = new HpplayCastAuthResultBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            resultBean.status = jsonObject.optInt("status");
            JSONObject dataObj = jsonObject.optJSONObject("data");
            if (dataObj != null) {
                resultBean.data = new DataEntity();
                // optBoolean yields false for a missing key, so a data object without allowcast
                // overrides the field's default of true.
                resultBean.data.allowcast = dataObj.optBoolean("allowcast");
                resultBean.data.reason = dataObj.optString("reason");
                resultBean.data.loop = dataObj.optInt("loop");
            }
        } catch (Exception e) {
            LeLog.w(TAG, "parseJson,exception " + e);
        }
        return resultBean;
    }

    /**
     * @description 投放鉴权，payload信息
     */
    public static class DataEntity {
        /**
         * 是否允许投放
         */
        public boolean allowcast = true;
        public String reason;
        public int loop;
    }
}
