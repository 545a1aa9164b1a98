/*
 * Enumerates two display locations, PHONE and TNT, with integer codes.
 */
package com.mitara.boston.base.utils

enum class ShowOn(val loc: Int) {
    PHONE(0), TNT(1),
}
