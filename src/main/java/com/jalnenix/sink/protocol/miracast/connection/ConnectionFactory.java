/*
 * Maps a requested device type to a new IConnection built with the context and event handler
 * stored at construction: WIFI_P2P yields WifiP2pConnection and USB yields FakeUsbConnection.
 */
package com.jalnenix.sink.protocol.miracast.connection;

import android.content.Context;
import android.os.Handler;

/**
 * 链接工厂，产生不同类型的链接代理类<br>
 */
public final class ConnectionFactory {

    private Context mContext;
    private Handler mEventHandler;

    /**
     * 初始化链接工厂类<br>
     * @param context   上下文，用于访问系统服务或注册Receiver<br>
     * @param handler   事件消息分发器，事件回调用<br>
     */
    public ConnectionFactory(Context context, Handler handler) {
        mContext = context;
        mEventHandler = handler;
    }

    /**
     * 创建链接代理类对象<br>
     * @param type    连接类型，从IDevice.DeviceType中选择
     * @return        返回连接接口IConnection的一个具体实现
     */
    public IConnection createConnection(IDevice.DeviceType type) {
        IConnection result = null;

        // A null type makes this switch throw NullPointerException.
        switch (type) {
        case WIFI_P2P:
            result = new WifiP2pConnection(mContext, mEventHandler);
            break;
        case USB:
            result = new FakeUsbConnection(mContext, mEventHandler);
            break;
        // Any unmatched type leaves result null, so callers must check the returned value.
        default:
        }
        return result;
    }

}
