/*
 * Screen on and off codes. fromIntValue maps 0 and 1 back, and any other value gives null.
 */
package com.mitara.boston.base.casthal

enum class ScreenState(val value: Int) {
    OFF(0),
    ON(1);

    companion object {
        private val map = values().associateBy(ScreenState::value)
        fun fromIntValue(value: Int) = map[value]
    }
}
