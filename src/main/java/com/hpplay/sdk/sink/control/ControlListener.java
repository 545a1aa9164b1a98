package com.hpplay.sdk.sink.control;

/**
 * Receives results from the control entrance; the meaning of the varargs depends on the action
 * code.
 */
public interface ControlListener {

    /**
     * 接口内容
     * @param action 操作
     * @param object 参数是一个可变长度的的Object[] 数组,具体参照发送方,不同的消息action内容不同
     */
    public void onCallback(int action, Object... object);
}
