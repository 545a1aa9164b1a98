package com.mitara.boston.base.ota.transfer.payload

/**
 * 用于通信数据格式定义
 */
class MessageEvent(
        var type: Int,
        var payload: Payload
)
