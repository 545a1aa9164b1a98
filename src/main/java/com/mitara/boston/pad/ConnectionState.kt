package com.mitara.boston.pad

/**
 * App和Phone的连接状态
 *
 * [UNPAIRED]
 * [PAIRING]
 * [PAIRED]
 * [CONNECTING_WIFI]
 * [RECONNECTING_WIFI]
 * [WIFI_CONNECTED]
 * [CASTING]
 * [ERROR]
 *
 */
enum class ConnectionState(val state: Int) {
    UNPAIRED(1),
     //<--STEP_START 配对相关
    /** 正在配对 */
    PAIRING(2),
    PAIRED(3),
    /** 正在连接Wi-Fi */
    CONNECTING_WIFI(4),
    /**
     * RECONNECTING_WIFI shares value 4 with CONNECTING_WIFI, so state alone cannot tell them
     * apart; compare the enum constants instead.
     */
    RECONNECTING_WIFI(4),
    WIFI_CONNECTED(5),
     //STEP_END-->
    CASTING(6),
    /** 错误状态 */
    ERROR(7)
}
