package com.hpplay.support;

import com.hpplay.support.callback.CallbackParameter;
import com.hpplay.support.callback.QueryParameter;

/**
 * 回调接口
 */

public interface ICallback {

    /**
     * 查询数据
     *
     * @param parameter 传送数据
     * @return Object
     */
    Object onQuery(QueryParameter parameter);

    /**
     * 当有操作结果需要告知时调用
     *
     * @param parameter 传送数据
     */
    void onCallback(CallbackParameter parameter);
}
