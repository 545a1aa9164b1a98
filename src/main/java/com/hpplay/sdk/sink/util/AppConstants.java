/*
 * Shared constants: a key name and five account identifier strings for custom account
 * configuration, plus RETRY_COUNT, fixed at 5.
 */
package com.hpplay.sdk.sink.util;

/**
 * 项目中的常量值
 */
public class AppConstants {

    /**
     * 自定义账号配置
     */
    public static final String COMPANY_ACCOUNT_KEY = "company_account";
    public static final String ACCOUNT_BZME = "LEBO_BZME";
    public static final String ACCOUNT_QYYJX = "LEBO_QYYJX";
    public static final String ACCOUNT_QYHY = "LEBO_QYHY";
    public static final String ACCOUNT_USBJX = "LEBO_USBJX";
    public static final String ACCOUNT_MAD = "LEBO_MAD";


    /**
     * 重试次数
     */
    public static final int RETRY_COUNT = 5;

}
