package com.hpplay.support.constants;

/**
 * 行为
 */
public class Action {

    /**
     * 初始化
     */
    public static final int INIT = 10000;

    /**
     * 反初始化
     */
    public static final int UNINIT = 10001;

    /**
     * 开启投屏服务
     */
    public static final int START_SERVER = 10002;

    /**
     * 关闭投屏服务
     */
    public static final int STOP_SERVER = 10003;

    /**
     * 开始镜像
     */
    public static final int START_MIRROR = 10004;

    /**
     * 停止镜像
     */
    public static final int STOP_MIRROR = 10005;
}
