/*
 * Carries a callback code and its values to ICallback.onCallback.
 */
package com.hpplay.support.callback;

public class CallbackParameter {

    /**
     * 参照<b>Callback</b>
     */
    public int callback;

    /**
     * 回调数据，参照<b>Callback</b>
     */
    public Object[] values;
}
