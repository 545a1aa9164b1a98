/*
 * Integer codes for received event kinds, 0 through 6, each matching its ordinal. No reverse
 * lookup is provided.
 */
package com.mitara.boston.base.casthal

enum class CasthalEvent(val value: Int) {
    RCV_WIFI_STATE_REQ(0),
    RCV_BT_MAC(1),
    RCV_BT_STATE_REQ(2),
    RCV_BOOT_REQ(3),
    RCV_SYNC_TIME(4),
    RCV_SCREEN_MODE_CHANGED(5),
    RCV_AMLOGIC_STATE_REQ(6),
}
