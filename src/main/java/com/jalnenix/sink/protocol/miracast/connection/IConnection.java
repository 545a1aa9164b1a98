package com.jalnenix.sink.protocol.miracast.connection;

import java.util.List;

/**
 * 该接口定义了链接所需的必要方法，提供给业务管理使用。
 * 不同的连接由该接口的具体实现提供。
 */
public interface IConnection {

    /**
     * 初始化连接
     * @param devName   本端设备名称
     */
    void initialize(String devName);

    /**
     * 断开连接
     */
    void disconnect();

    /**
     * 释放连接的相关资源
     */
    void release();

    /**
     * 获取寻址到的对端列表
     * @return  返回对端设备
     */
    List<IDevice> getPeerDevices();

    /**
     * 获取自己这端Device
     * @return  返回自己这端的Device
     */
    IDevice getSelfDevice();

}
