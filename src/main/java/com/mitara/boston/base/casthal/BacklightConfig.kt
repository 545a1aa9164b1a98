/*
 * Backlight bounds: the default, 1000, is half of the 2000 maximum.
 */
package com.mitara.boston.base.casthal

object BacklightConfig {
    const val MAX_BACKLIGHT = 2000
    const val DEFAULT_BACKLIGHT = 1000
}
