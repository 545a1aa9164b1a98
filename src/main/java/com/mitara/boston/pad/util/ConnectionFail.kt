/*
 * Enumerates connection failure kinds, each carrying an integer type code.
 */
package com.mitara.boston.pad.util

/**
 * @description 连接失败的类型
 */
enum class ConnectionFail (val type: Int){
    WIFI_FAIL(0),
    CAST_FAIL(1);
}
