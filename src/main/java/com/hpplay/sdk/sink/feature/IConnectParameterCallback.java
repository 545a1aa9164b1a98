package com.hpplay.sdk.sink.feature;

import java.util.Map;

/**
 * 连接参数回调接口。
 * parameterMap是连接参数，值为string，建议使用直接解析、翻译计算(hash)、查询服务端等方式获取连接参数的值，并传递给解析影响sdk操作的接口的参数，例如：设置url解密接口的密钥等
 *
 */

public interface IConnectParameterCallback {
    /**
     * 通知发送端连接参数
     * @param parameterMap：
     * case ParamsKey.PIN_CODE:  // vip
     * case ParamsKey.IP_ADD:// 连接的发送端的ip地址
     * case CONTENT_ID:// 自定义微转码中contentId
     * case ANDROID_STB_UID: // 视频源的packagetName
     * case ParamsKey.ANDROID_TV_UID: //发送端的android_id
     * case ParamsKey.ROOM_ID://视频contentId
     * case ParamsKey.VIP_ID: //vid
     * case ParamsKey.MEDIA_ID: //媒资id
     * case ParamsKey.HL_VID:  // 单视频下有效
     * case ParamsKey.HL_CID:// 单视频下有效
     * case ParamsKey.FUNCTION:// 公有云、私有云
     * case ParamsKey.PLATFORM:// 云会议
     * case ParamsKey.HL_PU: // 公有云
     * case ReceiverConst.PROTOCOL: // 装备SDK
     * case ParamsKey.BUSINESS_APPID: //form key1
     * case ParamsKey.BUSINESS_SECRET: //form key2
     * case ParamsKey.BUSINESS_RANDOM: //form key3
     * case ParamsKey.BUSINESS_HASH: //form key4
     * case ParamsKey.OAEM: //form value
     */
    void onNotifyParameter(Map<String, String> parameterMap);
}
