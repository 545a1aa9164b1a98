/*
 * Three-state flag codes with UNKNOWN as -1. Ordinal and value differ: ENABLED has ordinal 0 and
 * value 1.
 */
package com.mitara.boston.base.casthal

enum class SimpleState(val value: Int) {
    ENABLED(1),
    DISABLED(0),
    UNKNOWN(-1)
}
