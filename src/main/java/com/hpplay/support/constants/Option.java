package com.hpplay.support.constants;

/**
 * 配置项
 */

public class Option {
    /**
     * 获取投屏码
     */
    public static final int GET_CAST_CODE = 20000;
}
