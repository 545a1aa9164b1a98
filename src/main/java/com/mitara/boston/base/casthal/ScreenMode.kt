/*
 * Screen modes with integer codes. fromIntValue returns null for any code outside 0 to 2.
 */
package com.mitara.boston.base.casthal

enum class ScreenMode(val value: Int) {
    WIRELESS(0),
    WIRE(1),
    MIX(2);

    companion object {
        private val map = values().associateBy(ScreenMode::value)
        fun fromIntValue(value: Int) = map[value]
    }
}
