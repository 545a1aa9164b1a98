package com.hpplay.sdk.sink.feature;

public interface IPinCodeCallback {
    int ERROR_CLOUD_FAILED = 10000;
    int ERROR_CLOUD_SERVER = 10001;
    /**
     * -1 stays apart from the positive cloud error codes of 10000 and up.
     */
    int ERROR_UNKNOWN = -1;

    /**
     * 获取成功，
     *
     * @param virtualCode 字段需要根据实际app生成二维码
     */
    void onSuccess(String virtualCode, int period);

    /**
     * 获取或生成异常
     *
     * @param type     错误类型
     * @param subTypes 错误码
     */
    void onError(int type, int subTypes);
}
