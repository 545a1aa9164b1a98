/*
 * Parses a service-authorization response into msg and status. The listener decides isStartServer
 * later from status.
 */
package com.hpplay.sdk.sink.control.bean;

import com.hpplay.common.log.LeLog;

import org.json.JSONObject;

/**
 * @description 服务鉴权的结果
 */

public class ServerAuthResultBean {
    private static final String TAG = "ServerAuthResultBean";
    /**
     * 接口返回的错误信息
     */
    public String msg;
    /**
     * 接口返回的状态码
     */
    public int status;
    /**
     * 是否启动服务
     */
    public boolean isStartServer;

    /**
     * Never returns null. A null or invalid body is logged and leaves status 0, which callers
     * treat like any other code that is neither 200 nor 405.
     */
    public static ServerAuthResultBean parseJson(String result) {
        ServerAuthResultBean resultBean = new ServerAuthResultBean();
        try {
            JSONObject jsonObject = new JSONObject(result);
            resultBean.msg = jsonObject.optString("msg");
            resultBean.status = jsonObject.optInt("status");
        } catch (Exception e) {
            LeLog.w(TAG, "parseJson,exception " + e);
        }
        return resultBean;
    }
}
