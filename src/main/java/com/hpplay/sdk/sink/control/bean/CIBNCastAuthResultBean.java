/*
 * Holds the result of a CIBN cast-authorization call. parseJson fills msg and status from the
 * server's JSON, and the listener sets isAllowCast and requestId afterwards.
 */
package com.hpplay.sdk.sink.control.bean;

import com.hpplay.sdk.sink.control.ControlLog;

import org.json.JSONObject;

/**
 * @description cibn投送鉴权的结果
 */

public class CIBNCastAuthResultBean {
    private static final String TAG = "CIBNCastAuthResultBean";
    /**
     * 是否允许投放
     */
    public boolean isAllowCast;
    /**
     * 接口返回的错误信息
     */
    public String msg;
    /**
     * 接口返回的状态码
     */
    public int status;
    /**
     * 客户端发送的请求ID
     */
    public String requestId;

    /**
     * Never returns null. On null or malformed input the exception is logged and a bean comes back
     * with status 0 and msg null.
     */
    public static CIBNCastAuthResultBean parseJson(String result) {
        CIBNCastAuthResultBean resultBean = new CIBNCastAuthResultBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            resultBean.msg = jsonObject.optString("msg");
            resultBean.status = jsonObject.optInt("status");
        } catch (Exception e) {
            ControlLog.logWarn(TAG, "parseJson exception," + e);
        }
        return resultBean;
    }

}
