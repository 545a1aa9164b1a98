package com.hpplay.support;

import com.hpplay.support.option.ActionParameter;
import com.hpplay.support.option.OptionParameter;

/**
 * 服务接口
 */

public interface ISupport {
    /**
     * 设置配置
     *
     * @param parameter 传送数据
     * @return Object
     */
    Object setOption(final OptionParameter parameter);

    /**
     * 获取配置
     *
     * @param parameter 传送数据
     * @return Object
     */
    Object getOption(final OptionParameter parameter);

    /**
     * 设置回调
     *
     * @param iCallback 回调接口
     */
    void setCallback(final ICallback iCallback);

    /**
     * 执行行为
     *
     * @param parameter 传送数据
     * @return Object
     */
    Object performAction(final ActionParameter parameter);
}
