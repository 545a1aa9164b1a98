package com.jalnenix.sink.protocol.miracast.connection;

import com.qualcomm.wfd.WfdDevice;

/**
 * 描述一台设备的相关属性，需要对Device进行扩展是继承该接口实现<br>
 */
public interface IDevice {

    /**
     * ConnectionFactory switches on these values; adding one without a matching case makes
     * createConnection return null.
     */
    public enum DeviceType {
        /**
         * 设备类型为WiFi P2P连接
         */
        WIFI_P2P,

        /**
         * 设备类型为USB连接
         */
        USB,
    }

    /**
     * 获取设备类型 {@link DeviceType}
     * @return 类型
     */
    public DeviceType getType();

    /**
     * 获取设备名称
     * @return 名称
     */
    public String getName();

    /**
     * 获取设备对应的节点地址，标识一个设备。wifi的地址形如00:11:22:33:44:55
     * @return 节点地址
     */
    public String getAddress();

    /**
     * 设备的ip地址
     * @return ip
     */
    public String getIp();

    /**
     * 将IDevice对象转换为WfdDevice<br>
     * <b>注意：这个接口不属于协议规范，暂时放在这里以方便对接。</b>
     * @return 转换后的WfdDevice
     */
    public WfdDevice convertDeviceToWfdDevice();

}
