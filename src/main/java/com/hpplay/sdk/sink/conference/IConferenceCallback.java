package com.hpplay.sdk.sink.conference;

public interface IConferenceCallback {

    //无线会议接口调用失败的回调错误通知
    int ACTION_ERROR = 101;

    //无线会议接口调用成功的回调事件
    int ACTION_PINCODE = 1;
    /**
     * These action codes share one int space with ACTION_ERROR, so new codes must not reuse 101,
     * 401 or 402.
     */
    int ACTION_CONFIG = 2;
    int ACTION_QR_DATA = 3;
    int ACTION_MAIN_INDEX = 4;

    //重启事件
    int ACTION_REBOOT = 5;
    //关机事件
    int ACTION_SHUTDOWN = 6;

    //开启投屏事件
    //连接成功之后，投屏前获取到部门等信息时的回调
    int ACTION_CONFERENCE_CAST_INFO = 7;

    //连接成功之后，投屏前获取到部门等信息时的回调
    void onConferenceCast(int action, ConferenceCastBean bean);

    //获取配置失败
    int ERROR_PINCODE_REQUEST = 401;
    //获取配置返回的pin和qrcode数据解析异常
    int ERROR_PINCODE_RESPONSE = 402;

    //回调可能用到的参数
    //ACTION_CONFIG 点击保存配置之后传入500
    //ERROR_PINCODE_REQUEST 传入错误码
    //ERROR_PINCODE_RESPONSE 传入错误返回码
    void onActionEvent(int action, String msg);
}
