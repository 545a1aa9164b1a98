/*
 * Connection codes with UNKNOWN as -1. Ordinal and value differ: CONNECTED has ordinal 0 and value
 * 1.
 */
package com.mitara.boston.base.casthal

enum class WifiState(val value: Int) {
    CONNECTED(1),
    DISCONNECTED(0),
    UNKNOWN(-1)
}
